/*
 * Click handler for one subtitle entry that can be called as a plain function. It re-enables the
 * text track type, which may have been disabled through "Apagado", so that the override really
 * shows subtitles. It then applies the entry's override, stores the entry's label and closes the
 * lateral menu.
 */
package com.android.firego

import androidx.compose.runtime.MutableState
import androidx.media3.common.C
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.exoplayer.ExoPlayer

internal class SubtitleSelectAction(
    private val exoPlayer: ExoPlayer,
    private val subtitle: Pair<String, TrackSelectionOverride>,
    private val setLateralMenuOpen: (Boolean) -> Unit,
    private val currentSelectedSubtitleLabelState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters.buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
            .setOverrideForType(subtitle.second)
            .build()
        currentSelectedSubtitleLabelState.value = subtitle.first
        setLateralMenuOpen(false)
    }
}
