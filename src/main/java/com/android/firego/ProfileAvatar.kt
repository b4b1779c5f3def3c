/*
 * Draws one profile avatar: a rounded square filled with a colour taken from a fixed palette by a
 * 1-based index, with a white person icon and, for kids profiles, a bold "KIDS" label along the
 * bottom edge.
 */
package com.android.firego

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The avatar colours a profile can pick, by avatarIndex (1-based). */
val ProfileAvatarColors = listOf(Color(0xFFE50914), Color(0xFF0A84FF), Color(0xFF30D158), Color(0xFFFF9F0A), Color(0xFFBF5AF2))

@Composable
fun ProfileAvatar(avatarIndex: Int, modifier: Modifier = Modifier, isKids: Boolean = false) {
    // floorMod maps any index into the palette, so out-of-range values still draw: 1 gives the
    // first colour, 6 wraps back to the first, and 0 gives the fifth, because floorMod(-1, 5) is
    // 4.
    val colour = ProfileAvatarColors[Math.floorMod(avatarIndex - 1, ProfileAvatarColors.size)]
    // Clipping comes before background, so the colour fills only the rounded shape and not the
    // square corners.
    Box(modifier.clip(RoundedCornerShape(12.dp)).background(colour), contentAlignment = Alignment.Center) {
        Icon(Icons.Default.Person, null, Modifier.fillMaxSize(0.6f), tint = Color.White)
        if (isKids) {
            Text(
                "KIDS", color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 4.dp)
            )
        }
    }
}
