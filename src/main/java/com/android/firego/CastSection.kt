/*
 * Builds a cast section for one content item: a "Reparto" heading, a horizontal lazy row of cast
 * members, and a trailing gap. It is an extension on LazyItemScope, so it runs inside an item of
 * an outer lazy list. Each member shows a circular avatar above a single-line name. The avatar is
 * loaded through AnimatedCoilImage when an image string is present, and a person icon is shown
 * otherwise.
 */
package com.android.firego

import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class CastSection(private val item: ContentItem) {
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    @Suppress("unused")
    fun LazyItemScope.invoke() {
        // The heading's 24dp start and end padding matches the row's horizontal content padding
        // below, so the title lines up with the first avatar.
        Text("Reparto", Modifier.padding(bottom = 12.dp, start = 24.dp, end = 24.dp), Color.White, 18.sp, fontWeight = FontWeight.Bold)
        LazyRow(
            contentPadding = PaddingValues(horizontal = 24.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The list is read once when the row content is built, and every index the items
            // lambdas receive refers to this list.
            val cast = item.cast
            // Keys join the position and the name, so two members sharing a name still get
            // distinct keys, which the lazy row requires.
            items(
                count = cast.size,
                key = { index -> "$index:${cast[index].name}" }
            ) { index ->
                val member = cast[index]
                // The 76dp column is a little wider than the 70dp avatar, and longer names are cut
                // to that width with an ellipsis. animateItemPlacement slides members over 400ms
                // when their keyed positions change.
                Column(
                    Modifier.width(76.dp).animateItemPlacement(tween(400)),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // An empty image string takes the placeholder branch, and both branches draw
                    // the same 70dp dark-grey circle.
                    if (member.image.isNotEmpty()) {
                        AnimatedCoilImage(
                            member.image,
                            Modifier.size(70.dp).clip(CircleShape).background(Color.DarkGray),
                            ContentScale.Crop
                        )
                    } else {
                        // Placeholder avatar when the cast member has no picture
                        Box(
                            Modifier.size(70.dp).clip(CircleShape).background(Color.DarkGray),
                            Alignment.Center
                        ) {
                            // The null content description marks the icon as decorative for
                            // accessibility services.
                            Icon(Icons.Default.Person, null, Modifier.size(35.dp), Color.Gray)
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                    Text(
                        member.name,
                        color = Color.LightGray,
                        fontSize = 12.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
        // Leaves a 24dp gap below the row before whatever the outer list shows next.
        Spacer(Modifier.height(24.dp))
    }
}
