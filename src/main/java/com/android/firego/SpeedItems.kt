/*
 * Renders one playback speed row per index. Each row is marked selected when its speed exactly
 * equals the player's current speed, and a click sets that speed and closes the menu.
 */
package com.android.firego

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.media3.exoplayer.ExoPlayer

internal class SpeedItems(
    private val speeds: List<Float>,
    private val exoPlayer: ExoPlayer,
    private val setLateralMenuOpen: (Boolean) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val speed = speeds[index]
        // A speed of 1.0f reads Normal (1.0x), while 1.5f reads 1.5x.
        val label = if (speed == 1.0f) "Normal (1.0x)" else "${speed}x"
        val isSelected = exoPlayer.playbackParameters.speed == speed
        MenuRowItem(label, isSelected, {
            exoPlayer.setPlaybackSpeed(speed)
            setLateralMenuOpen(false)
        })
    }
}
