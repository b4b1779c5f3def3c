/*
 * Renders the "Apagado" subtitle row, shown as selected while the shared subtitle label is
 * "Apagado". Clicking it disables the text track type in the player's selection parameters, sets
 * the label to match and closes the lateral menu. ExoPlayerListener keeps showing "Apagado" for as
 * long as text stays disabled.
 */
package com.android.firego

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer

internal class SubtitleOffItem(
    private val currentSelectedSubtitleLabelState: MutableState<String>,
    private val exoPlayer: ExoPlayer,
    private val setLateralMenuOpen: (Boolean) -> Unit
) {
    @Composable
    fun LazyItemScope.SubtitleOffItem() {
        val isSelected = currentSelectedSubtitleLabelState.value == "Apagado"
        MenuRowItem(
            text = "Apagado",
            isSelected = isSelected,
            onClick = {
                exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters.buildUpon()
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                    .build()
                currentSelectedSubtitleLabelState.value = "Apagado"
                setLateralMenuOpen(false)
            }
        )
    }
}
