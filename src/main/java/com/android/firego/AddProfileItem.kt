/*
 * Draws the grid tile for adding a profile: a dark rounded square holding a grey plus icon, with a
 * grey caption under it. The whole column is clickable. A tap passes the literal id "new" to the
 * callback given at construction, the same callback type that elsewhere receives real profile ids.
 */
package com.android.firego

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The only way this tile reports a tap is this callback, which receives a profile id string.
 */
class AddProfileItem(private val onEditProfile: (String) -> Unit) {
    /**
     * Content is an extension on LazyGridItemScope, so it can only be called inside a lazy grid
     * item block.
     */
    @Composable
    fun LazyGridItemScope.Content() {
        // The click modifier sits on the outer column, so taps on the square and on the caption
        // both count. Every tap sends "new".
        Column(
            modifier = Modifier
                .clickable { onEditProfile("new") },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The square is a fixed 84 dp. It is clipped before the background is applied, so the
            // fill follows the 12 dp rounded corners.
            Box(
                modifier = Modifier
                    .size(84.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color(0xFF1E1E22)),
                contentAlignment = Alignment.Center
            ) {
                // Accessibility services read the content description for the icon, and it matches
                // the caption text.
                Icon(
                    imageVector = Icons.Default.Add,
                    contentDescription = "Agregar perfil",
                    modifier = Modifier.size(32.dp),
                    tint = Color.Gray,
                )
            }
            // Puts an 8 dp gap between the square and the caption.
            Spacer(modifier = Modifier.height(8.dp))

            Text(
                text = "Agregar perfil",
                color = Color.Gray,
                fontSize = 13.sp
            )
        }
    }
}
