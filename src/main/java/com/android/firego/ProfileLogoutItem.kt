/*
 * Renders the logout button and a fixed version label below it, all inside one lazy list item.
 * Tapping the button runs a remembered lambda that first clears GlobalToken.currentToken and then
 * calls onLogout.
 */
package com.android.firego

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun LazyItemScope.ProfileLogoutItem(onLogout: () -> Unit) {
    // Clears the stored token before handing off to the logout callback
    val onLogoutClick = remember(onLogout) {
        {
            GlobalToken.currentToken = ""
            onLogout()
        }
    }

    // onLogoutClick is remembered with onLogout as its key, so the button keeps the same lambda
    // across recompositions and gets a new one only when a different callback is passed in.
    Button(
        onClick = onLogoutClick,
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp),
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1E1E22))
    ) {
        Text(text = "Cerrar sesi\u00f3n")
    }

    Spacer(Modifier.height(32.dp))

    Text(
        text = "Versi\u00f3n 2.0",
        color = Color.DarkGray,
        fontSize = 12.sp,
        modifier = Modifier.padding(bottom = 24.dp)
    )
}
