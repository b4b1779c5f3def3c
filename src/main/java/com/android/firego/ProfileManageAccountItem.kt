package com.android.firego

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * List item wrapping the primary account card. The 16dp bottom padding spaces it from the next
 * item, and the card colour sets it apart from the page.
 */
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
