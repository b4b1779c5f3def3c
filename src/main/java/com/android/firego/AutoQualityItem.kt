/*
 * Renders the automatic quality row, which shows as selected when the shared quality label equals
 * "Automática". Clicking it removes every video override, which leaves video track choice to the
 * player's selector, then stores that label and closes the lateral menu.
 */
package com.android.firego

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer

internal class AutoQualityItem(
    private val currentSelectedQualityLabel: MutableState<String>,
    private val exoPlayer: ExoPlayer,
    private val setLateralMenuOpen: (Boolean) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val isAutoSelected = currentSelectedQualityLabel.value == "Automática"
        MenuRowItem("Automática", isAutoSelected, {
            exoPlayer.run {
                trackSelectionParameters = trackSelectionParameters.buildUpon()
                    .clearOverridesOfType(C.TRACK_TYPE_VIDEO)
                    .build()
                // This string must match the one compared above, or the row would not show as
                // selected after being clicked.
                currentSelectedQualityLabel.value = "Automática"
            }
            setLateralMenuOpen(false)
        })
    }
}
