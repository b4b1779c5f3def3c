/*
 * Draws a profile header from a UserProfile, made of a circular avatar placeholder, the
 * upper-cased name and an id and email line. Content emits its children without a container of its
 * own, so the caller's layout arranges them, and the spacers set the vertical gaps.
 */
package com.android.firego

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class ProfileHeaderItem(private val user: UserProfile) {
    @Composable
    fun LazyItemScope.Content() {
        Spacer(Modifier.height(16.dp))
        // The 90dp circle centres a 45dp icon, so the icon spans half the diameter.
        Box(
            modifier = Modifier
                .size(90.dp)
                .background(Color(0xFF1E1E22), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Icon(Icons.Default.Person, null, Modifier.size(45.dp), tint = Color.White)
        }
        Spacer(Modifier.height(12.dp))
        // The name is shown upper-cased, so "abc" displays as "ABC".
        Text(user.name.uppercase(), color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        // An id of 42 renders as "ID: #42  •  " followed by the email, with two spaces on each
        // side of the bullet.
        Text("ID: #${user.id}  •  ${user.email}", color = Color.Gray, fontSize = 13.sp)
        Spacer(Modifier.height(32.dp))
    }
}
