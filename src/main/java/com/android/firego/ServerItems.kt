/*
 * Renders one server row per index of serverList and marks the row at currentServerIndex as
 * selected. Clicking a row runs onServerChange for a new server and then closes the lateral menu.
 */
package com.android.firego

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class ServerItems(
    private val serverList: List<ServerOptionModel>,
    private val currentServerIndex: Int,
    private val onServerChange: (Int) -> Unit,
    private val setLateralMenuOpen: (Boolean) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Indexing throws if index lies outside serverList.
        val server = serverList[index]
        val isSelected = index == currentServerIndex
        // The click lambda is remembered by index, current server and both callbacks, so it is
        // rebuilt only when one of them changes.
        MenuRowItem(server.server, isSelected, remember(currentServerIndex, index, onServerChange, setLateralMenuOpen) {
            {
                // Only switch when a different server is picked; the menu closes either way.
                if (currentServerIndex != index) {
                    onServerChange(index)
                }
                setLateralMenuOpen(false)
            }
        })
    }
}
