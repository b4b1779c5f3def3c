/*
 * Shows a full-width card that, when tapped, fires an ACTION_VIEW intent for a fixed invite link
 * through the passed Context. It has the same layout as the channel card and differs only in the
 * link, the tint and a 24dp bottom gap instead of 16dp.
 */
package com.android.firego

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun LazyItemScope.ProfileGroupItem(
    context: Context
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 24.dp)
            .clickable {
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/+exampleGroupInvite"))
                )
            },
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF0088CC).copy(alpha = 0.15f)),
        border = BorderStroke(1.dp, Color(0xFF0088CC).copy(alpha = 0.4f))
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(text = "Unete a nuestro grupo", color = Color.White, fontWeight = FontWeight.Bold)
            Text(
                text = "Para soporte y obtener ayuda en caso de necesitarla",
                color = Color.Gray,
                fontSize = 12.sp
            )
        }
    }
}
