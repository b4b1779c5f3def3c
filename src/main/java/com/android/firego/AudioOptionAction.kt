/*
 * Click action for one audio choice: it applies the choice's track override to the player, records
 * its label as the current audio, then closes the lateral menu.
 */
package com.android.firego

import androidx.compose.runtime.MutableState
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.exoplayer.ExoPlayer

internal class AudioOptionAction(
    private val exoPlayer: ExoPlayer,
    private val audio: Pair<String, TrackSelectionOverride>,
    private val setLateralMenuOpen: (Boolean) -> Unit,
    private val currentSelectedAudioLabel: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        exoPlayer.run {
            // setOverrideForType replaces any existing override of the same track type, so only
            // the latest audio choice stays in effect.
            trackSelectionParameters = trackSelectionParameters.buildUpon()
                .setOverrideForType(audio.second)
                .build()
            currentSelectedAudioLabel.value = audio.first
        }
        setLateralMenuOpen(false)
    }
}
