/*
 * Shows a full-width card that, when tapped, uses the passed Context to fire an ACTION_VIEW intent
 * for a fixed web link, leaving Android to pick the app that opens it. The LazyItemScope receiver
 * means it can only be called inside a lazy list item, though the body uses nothing from that
 * scope.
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
fun LazyItemScope.ProfileChannelItem(
    context: Context
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 16.dp)
            .clickable {
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_channel"))
                )
            },
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFFE50914).copy(alpha = 0.15f)),
        border = BorderStroke(1.dp, Color(0xFFE50914).copy(alpha = 0.4f))
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(text = "Unete a nuestro canal", color = Color.White, fontWeight = FontWeight.Bold)
            Text(
                text = "Para informacion sobre configuracion de hosts\no para quedarme actualizado esto te lo recomiendo",
                color = Color.Gray,
                fontSize = 12.sp
            )
        }
    }
}
