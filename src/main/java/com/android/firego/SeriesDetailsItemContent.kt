/*
 * Builds the top item of a series detail list: a 550 dp banner under a dark gradient, with the
 * series logo, a metadata line, a main play button and a round my-list toggle laid over its lower
 * part. A private helper splits the play button's label into bold text and a dark badge for any
 * trailing numeric part. Pressing play picks an episode index from a caller-held reference at
 * click time and passes it to the callback. The toggle stores the preference result in shared
 * MutableState, so the icon updates on recomposition.
 */
package com.android.firego

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.jvm.internal.Ref

@Composable
private fun SeriesDetailsMainButtonLabel(action: String) {
    // Group 1 lazily takes text up to the first space followed by a digit, and group 2 takes that
    // space and the rest; with no such space, group 2 matches the end and is empty. For example,
    // "Continue 2 E5" gives "Continue" and " 2 E5".
    val actionRegex = Regex("^(.*?)( \\d.*|$)")
    // If the regex does not match, the whole string becomes the text and no badge is shown.
    val actionMatch = actionRegex.find(action)
    val actionText = actionMatch?.groupValues?.get(1) ?: action
    val rest = actionMatch?.groupValues?.get(2) ?: ""
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        // A non-empty rest is trimmed of its leading space and drawn as white text on a dark
        // rounded badge after the bold word.
        if (rest.isNotEmpty()) {
            Text(text = "$actionText ", color = Color(0xFF141414), fontWeight = FontWeight.ExtraBold, fontSize = 15.sp)
            Box(modifier = Modifier.background(Color(0xFF141414), RoundedCornerShape(2.dp)).padding(horizontal = 5.dp, vertical = 1.dp)) {
                Text(text = rest.trim(), color = Color.White, fontWeight = FontWeight.Bold, fontSize = 13.sp)
            }
        } else {
            Text(text = actionText, color = Color(0xFF141414), fontWeight = FontWeight.ExtraBold, fontSize = 15.sp)
        }
    }
}

@Composable
internal fun LazyItemScope.SeriesDetailsItemContent(
    item: ContentItem,
    targetEpToPlay: Ref.ObjectRef<Episode?>,
    onPlayClick: (ContentItem, Int) -> Unit,
    mainButtonText: String,
    context: Context,
    inMyList: MutableState<Boolean>,
) {
    Box(modifier = Modifier.fillMaxWidth().height(550.dp), contentAlignment = Alignment.TopStart) {
        AnimatedCoilImage(url = item.bannerUrl, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        // The gradient is clear for the first 200 px and darkens to solid black, so the bottom
        // area behind the logo, text and buttons is dark.
        Box(modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(colors = listOf(Color.Transparent, Color.Black.copy(alpha = 0.8f), Color.Black), startY = 200f)))
        Column(
            modifier = Modifier.align(Alignment.BottomCenter).padding(start = 24.dp, end = 24.dp, bottom = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            AnimatedCoilImage(
                url = item.logoUrl,
                modifier = Modifier.height(90.dp).widthIn(max = 280.dp),
                contentScale = ContentScale.Fit,
                alignment = Alignment.Center,
                contentDescription = "Logo",
            )
            Spacer(modifier = Modifier.height(16.dp))
            // A series with no categories gets an empty genre, so the line then starts with a
            // separator.
            val genre = item.categories.firstOrNull() ?: ""
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) { Text(text = "$genre  •  ${item.year}  •  ${item.ageRating}  •  Serie", color = Color.LightGray, fontSize = 11.sp, fontWeight = FontWeight.Medium) }
            Spacer(modifier = Modifier.height(24.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                // The reference is read at click time, so the latest value the caller has stored
                // is used. With no target, the first episode is used. If the episode list is null,
                // or the chosen episode is not in it, the index falls back to 0. The weight lets
                // this button fill the width left by the 50 dp toggle and the spacer.
                Button(onClick = { val epToPlay = targetEpToPlay.element ?: item.episodes?.firstOrNull(); val idx = item.episodes?.indexOf(epToPlay) ?: -1; onPlayClick(item, if (idx >= 0) idx else 0) }, modifier = Modifier.weight(1f).height(50.dp), shape = CircleShape, colors = ButtonDefaults.buttonColors(containerColor = Color.White)) { SeriesDetailsMainButtonLabel(action = mainButtonText) }
                Spacer(modifier = Modifier.width(16.dp))
                // The value returned by toggleMyList is written back to the shared state, which
                // switches the icon between Check and Add.
                Box(modifier = Modifier.size(50.dp).background(Color.White.copy(alpha = 0.15f), CircleShape).clickable { inMyList.value = PrefManager.toggleMyList(context, item.id) }, contentAlignment = Alignment.Center) { Icon(imageVector = if (inMyList.value) Icons.Default.Check else Icons.Default.Add, contentDescription = null, tint = Color.White) }
            }
        }
    }
}
