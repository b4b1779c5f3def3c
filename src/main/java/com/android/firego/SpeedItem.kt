/*
 * Renders the Velocidad menu row; a click sets the shared lateral menu state to SPEED.
 */
package com.android.firego

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SpeedItem(
    private val lateralMenuState: MutableState<LateralMenuState>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        MenuRowItem("Velocidad") {
            lateralMenuState.value = LateralMenuState.SPEED
        }
    }
}
