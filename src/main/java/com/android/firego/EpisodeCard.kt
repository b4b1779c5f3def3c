/*
 * Shows a lazy list's cast members, one 76dp-wide column each, and animates the columns when their
 * positions change, with a 400 ms tween. Each column is a 70dp dark-gray circle above the member's
 * name. The circle holds the picture drawn by AnimatedCoilImage when the image string is
 * non-empty, and a gray person icon otherwise. CastHeader is a member extension of EpisodeCard, so
 * a caller needs both an EpisodeCard and a LazyListScope receiver in scope, for example inside
 * with(episodeCard) { ... } within a LazyRow.
 */
package com.android.firego

import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds no state. It exists only to scope the CastHeader extension.
 */
class EpisodeCard {
    @OptIn(ExperimentalFoundationApi::class)
    fun LazyListScope.CastHeader(castList: List<CastMember>) {
        // Emits one lazy item per list entry, in list order. An empty list emits nothing.
        items(castList) { member ->
            val castModifier = Modifier
                .width(76.dp)
                .animateItemPlacement(
                    animationSpec = tween(400)
                )
                // The 76dp column is 6dp wider than the 70dp circle, which leaves 3dp on each
                // side. The name is clipped to the column width.
                Column(
                    modifier = castModifier,
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    // Only an empty string selects the fallback. Any non-empty string, even one
                    // that fails to load, goes to AnimatedCoilImage.
                    if (member.image.isNotEmpty()) {
                        // Uses the same size, circle clip and dark-gray background as the
                        // fallback, so both branches take identical space. Crop fills the circle
                        // without stretching the picture.
                        AnimatedCoilImage(
                            member.image,
                            Modifier
                                .size(70.dp)
                                .clip(CircleShape)
                                .background(Color.DarkGray),
                            ContentScale.Crop,
                        )
                    } else {
                        Box(
                            modifier = Modifier
                                .size(70.dp)
                                .clip(CircleShape)
                                .background(Color.DarkGray),
                            contentAlignment = Alignment.Center
                        ) {
                            // The content description is null because the name text below already
                            // labels the member.
                            Icon(
                                Icons.Default.Person,
                                null,
                                modifier = Modifier.size(35.dp),
                                tint = Color.Gray
                            )
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                    // A single line with no soft wrap, so long names end in an ellipsis instead of
                    // growing the column's height.
                    Text(
                        text = member.name,
                        color = Color.LightGray,
                        fontSize = 12.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false
                    )
                }
        }
    }
}
