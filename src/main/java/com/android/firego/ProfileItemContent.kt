/*
 * Draws one tappable profile tile for a lazy grid: an avatar, an optional overlay badge and the
 * profile name. The grid calls the invoke extension once per index. It looks up the profile at
 * that index and hands the shared callbacks and states to ProfileClickAction as the click handler.
 * While isEditing is true every tile shows an edit overlay; otherwise a lock badge appears only on
 * profiles whose hasPin() is true. Reading isEditing.value during composition makes the tiles
 * recompose when that state changes.
 */
package com.android.firego

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ProfileItemContent(
    private val items: List<LocalProfile>,
    private val onEditProfile: (String) -> Unit,
    private val isEditing: MutableState<Boolean>,
    private val pinTarget: MutableState<LocalProfile?>,
    private val context: Context,
    private val onProfileConfirmed: () -> Unit
) {
    @Composable
    operator fun LazyGridItemScope.invoke(index: Int) {
        // Throws IndexOutOfBoundsException for an index outside the list, so the grid's item count
        // must equal items.size.
        val profile = items[index]
        // The clickable covers the whole column, so tapping the name or the avatar fires the same
        // action; a fresh ProfileClickAction is built on each recomposition.
        Column(
            modifier = Modifier.clickable(
                onClick = ProfileClickAction(
                    onEditProfile,
                    profile,
                    isEditing,
                    pinTarget,
                    context,
                    onProfileConfirmed
                )
            ),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // Without its own size this Box wraps the 84dp avatar, so both overlays position
            // themselves against the avatar's bounds.
            Box {
                ProfileAvatar(
                    avatarIndex = profile.avatarIndex,
                    modifier = Modifier.size(84.dp),
                    isKids = profile.isKids
                )

                // Edit mode wins over the PIN check: a PIN-protected profile shows only the edit
                // overlay while editing.
                if (isEditing.value) {
                    // Matches the avatar-sized Box, so this dark layer covers the 84dp avatar with
                    // rounded corners.
                    Box(
                        modifier = Modifier.matchParentSize().clip(RoundedCornerShape(12.dp)).background(Color.Black.copy(alpha = 0.55f)),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(Icons.Default.Edit, contentDescription = "Editar", tint = Color.White)
                    }
                } else if (profile.hasPin()) {
                    // Inset 2dp from the top-end corner, this 18dp circle spans 64dp to 82dp
                    // across an 84dp avatar.
                    Box(
                        modifier = Modifier.align(Alignment.TopEnd).padding(2.dp).size(18.dp).clip(
                            CircleShape
                        ).background(Color.Black.copy(alpha = 0.75f)),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Default.Lock,
                            contentDescription = "Con PIN",
                            modifier = Modifier.size(11.dp),
                            tint = Color.White
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
            // With maxLines = 1 and the default overflow, a long name is clipped rather than
            // wrapped, so tiles keep an even height.
            Text(
                profile.name,
                color = Color.LightGray,
                fontSize = 13.sp,
                maxLines = 1
            )
        }
    }
}
