/*
 * A season picker whose state is held in two mutable holders passed in by the caller. The button
 * sets showSeasonMenu to true, and the dropdown reads that flag to decide whether it is expanded.
 * Choosing an entry writes selectedSeason and clears the flag. Because composition reads both
 * holders, any change redraws the button label and the menu.
 */
package com.android.firego

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Lazy list item with an outlined button that opens a dropdown of the available seasons.
private class SeasonSelectorLazyItem(
    private val showSeasonMenu: MutableState<Boolean>,
    private val selectedSeason: MutableIntState,
    private val availableSeasons: List<Int>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The Box is the shared parent of the button and the menu, so the DropdownMenu is placed
        // next to the button.
        Box(modifier = Modifier.padding(horizontal = 24.dp, vertical = 12.dp)) {
            OutlinedButton(
                onClick = { showSeasonMenu.value = true },
                colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White),
                border = BorderStroke(1.dp, Color.DarkGray)
            ) {
                // This read subscribes the label to selectedSeason; for example, picking 3 in the
                // menu makes it show "Season 3".
                Text(text = "Season ${selectedSeason.intValue}")
            }
            DropdownMenu(
                expanded = showSeasonMenu.value,
                onDismissRequest = { showSeasonMenu.value = false },
                modifier = Modifier.background(Color(0xFF111111))
            ) {
                // Each entry becomes one menu row, in list order. An empty list gives an empty
                // menu, and duplicate entries show up twice.
                availableSeasons.forEach { season ->
                    DropdownMenuItem(
                        text = { Text(text = "Season $season") },
                        onClick = {
                            selectedSeason.intValue = season
                            showSeasonMenu.value = false
                        }
                    )
                }
            }
        }
    }
}
