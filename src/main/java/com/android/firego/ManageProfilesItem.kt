/*
 * Renders a tappable dark card for the profiles screen, and any tap on it runs the callback given
 * at construction. Content is an extension on LazyItemScope, so it can only be called with a lazy
 * list item scope as receiver. The card holds a single row of a settings icon, a label and an add
 * icon.
 */
package com.android.firego

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The class keeps no state of its own; each click anywhere on the card calls onManageProfiles
 * once.
 */
class ManageProfilesItem(private val onManageProfiles: () -> Unit) {
    @Composable
    fun LazyItemScope.Content() {
        // The 16dp bottom padding sits outside the card, spacing it from whatever item follows.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 16.dp)
                .clickable { onManageProfiles() },
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFF161618))
        ) {
            Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                // Both icons pass null as content description, so accessibility services treat
                // them as decorative and do not announce them.
                Icon(Icons.Default.Settings, null, tint = Color(0xFFEAEAEA), modifier = Modifier.size(24.dp))
                Spacer(Modifier.width(16.dp))
                // weight(1f) gives the label all width left after the fixed icons and spacer,
                // which pushes the add icon to the row's right edge.
                Text("Manage Profiles", color = Color(0xFFEAEAEA), fontSize = 15.sp, modifier = Modifier.weight(1f))
                Icon(Icons.Default.Add, null, tint = Color(0xFF8899AA), modifier = Modifier.size(20.dp))
            }
        }
    }
}
