/*
 * Click action for one video quality choice: it lifts the size and bitrate caps, swaps in the
 * choice's track override, stores its label as the current quality, then closes the lateral menu.
 */
package com.android.firego

import androidx.compose.runtime.MutableState
import androidx.media3.common.C
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.exoplayer.ExoPlayer

internal class QualityOptionAction(
    private val exoPlayer: ExoPlayer,
    private val quality: Pair<String, TrackSelectionOverride>,
    private val setLateralMenuOpen: (Boolean) -> Unit,
    private val currentSelectedQualityLabel: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        exoPlayer.run {
            // Int.MAX_VALUE size and bitrate limits keep those caps from excluding the chosen
            // track, and any old video overrides are cleared before the new one is set.
            trackSelectionParameters = trackSelectionParameters.buildUpon()
                .setMaxVideoSize(Int.MAX_VALUE, Int.MAX_VALUE)
                .setMaxVideoBitrate(Int.MAX_VALUE)
                .clearOverridesOfType(C.TRACK_TYPE_VIDEO)
                .setOverrideForType(quality.second)
                .build()
            currentSelectedQualityLabel.value = quality.first
        }
        setLateralMenuOpen(false)
    }
}
