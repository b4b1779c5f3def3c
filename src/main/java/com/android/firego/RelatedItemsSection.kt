/*
 * Adds one item to an outer lazy list. That item shows a "similar titles" header, a sideways
 * scrolling row of poster images and a bottom gap, but only when the related list has entries.
 * Because it reads the MutableState inside the item, the section recomposes and appears or
 * disappears when the list is replaced. Tapping a poster passes its id and type to onContentClick.
 */
package com.android.firego

import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Fila de títulos similares; el elemento queda vacío mientras no haya ninguno.
@OptIn(ExperimentalFoundationApi::class)
fun LazyListScope.relatedItems(
    onContentClick: (Int, String) -> Unit,
    relatedItems: MutableState<List<ContentItem>>
) {
    // The section is always exactly one lazy item, even when it draws nothing, so the outer list's
    // item count does not depend on the data.
    item {
        if (relatedItems.value.isNotEmpty()) {
            Text(
                text = "Títulos similares", fontSize = 18.sp, fontWeight = FontWeight.Bold, color = Color.White,
                modifier = Modifier.padding(start = 24.dp, top = 0.dp, bottom = 12.dp, end = 24.dp)
            )
            // This horizontal row sits inside one item of the outer list and scrolls on its own.
            LazyRow(
                contentPadding = PaddingValues(horizontal = 24.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Keying by id lets animateItemPlacement slide posters for 400 ms when the list is
                // reordered. Compose requires the keys to be unique, so two items with the same id
                // would throw.
                items(relatedItems.value, key = { relItem -> relItem.id }) { relItem ->
                    AnimatedCoilImage(
                        url = relItem.posterUrl,
                        modifier = Modifier
                            .width(130.dp).height(195.dp).clip(RoundedCornerShape(8.dp))
                            .animateItemPlacement(animationSpec = tween(400))
                            .clickable { onContentClick(relItem.id, relItem.type) },
                        contentScale = ContentScale.Crop
                    )
                }
            }
            // This space is added only when the row is shown, so an empty section takes no height.
            Spacer(modifier = Modifier.height(50.dp))
        }
    }
}
