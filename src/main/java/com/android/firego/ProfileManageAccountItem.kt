/*
 * Wraps the account summary in a dark full-width card for a lazy list item.
 * ProfileManageAccountItem supplies only the card and its 16dp bottom gap. PrimaryAccountCard
 * reads name, email, tvActive and tvCode from UserProfile and passes taps on its button straight
 * to openManageAccount, so navigation stays with the caller.
 */
package com.android.firego

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun LazyItemScope.ProfileManageAccountItem(
    user: UserProfile,
    openManageAccount: () -> Unit
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 16.dp),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF161618))
    ) {
        PrimaryAccountCard(user, openManageAccount)
    }
}

/**
 * The account's name, email and TV link state, with the way into managing it.
 */
@Composable
fun PrimaryAccountCard(user: UserProfile, openManageAccount: () -> Unit) {
    Column(Modifier.padding(16.dp)) {
        Text(user.name, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Text(user.email, color = Color.Gray, fontSize = 13.sp)
        // tvActive picks both the text and its color, and tvCode appears only when tvActive is
        // true, so an inactive account never displays a code.
        Text(
            if (user.tvActive) "FireGo TV activo · código ${user.tvCode}" else "FireGo TV inactivo",
            color = if (user.tvActive) Color(0xFF30D158) else Color.LightGray, fontSize = 13.sp
        )
        // Alignment.End is available here from the Column scope and pushes the button to the
        // card's end edge, the right side in left-to-right layouts.
        TextButton(onClick = openManageAccount, modifier = Modifier.align(Alignment.End)) {
            Text("Administrar cuenta", color = Color(0xFFE50914))
        }
    }
}
