/*
 * Draws a play button's contents inside the caller's Row: a black play icon, an 8 dp gap, then the
 * given text in bold black, laid out in that order.
 */
package com.android.firego

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class PlayButtonContent(private val buttonText: String) {
    @Composable
    operator fun RowScope.invoke() {
        // A null contentDescription marks the icon as decorative, so the text beside it carries
        // the meaning.
        Icon(Icons.Default.PlayArrow, contentDescription = null, tint = Color.Black)
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = buttonText, color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}
