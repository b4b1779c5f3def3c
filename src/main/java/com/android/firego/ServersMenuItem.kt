/*
 * Renders a "Servidores" row for a lazy menu list. Clicking it only sets the shared lateral menu
 * state to SERVERS and does not close the menu.
 */
package com.android.firego

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ServersMenuItem(private val lateralMenuState: MutableState<LateralMenuState>) {
    @Composable
    fun LazyItemScope.ServersMenuItem() {
        MenuRowItem(
            text = "Servidores",
            onClick = { 
                lateralMenuState.value = LateralMenuState.SERVERS
            },
        )
    }
}
