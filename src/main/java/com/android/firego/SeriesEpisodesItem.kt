/*
 * Adds one lazy-list item holding a horizontal row of episode cards, or a gray message when the
 * list is empty, followed in both cases by a 24dp spacer. Card width comes from the screen width,
 * and each thumbnail box is 16:9 at that width. Tapping a card starts PlayerActivity with URL and
 * TITLE extras when the episode has a usable url. Otherwise the tap goes through EpisodePlayClick
 * to onPlayClick. pressScale gives each box a shrink-while-pressed feedback that does not
 * interfere with the click.
 */
package com.android.firego

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * configuration is used only for card width. data supplies the title and duration shared by every
 * card, and context starts the player activity.
 */
fun LazyListScope.SeriesEpisodesItem(episodesToShow: List<Episode>, configuration: Configuration, data: ContentItem, context: Context, onPlayClick: (ContentItem, Int) -> Unit) {
    // A single item keeps the whole row, or the message, as one entry of the outer vertical list.
    // The row scrolls sideways inside it.
    item {
        if (episodesToShow.isNotEmpty()) {
            // The width is 42% of the screen, clamped to 150–220dp. At 360dp this gives 151.2dp,
            // at 320dp it gives 134.4dp, raised to 150dp, and at 600dp it gives 252dp, capped at
            // 220dp. The remember is keyed on the width, so a rotation recomputes it.
            val epCardWidth = remember(configuration.screenWidthDp) {
                (configuration.screenWidthDp.dp * 0.42f).coerceIn(150.dp, 220.dp)
            }
            LazyRow(contentPadding = PaddingValues(horizontal = 24.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                // Keys join the position and ep.ep, so two episodes with the same value still get
                // distinct keys, which the lazy row requires.
                itemsIndexed(episodesToShow, key = { index, ep -> "$index:${ep.ep}" }) { _, ep ->
                    Column(modifier = Modifier.width(epCardWidth), horizontalAlignment = Alignment.Start) {
                        // The height is width × 9/16, so a 220dp card is 123.75dp tall. pressScale
                        // sits before clickable and only observes the pointer, so the click still
                        // fires.
                        Box(modifier = Modifier.fillMaxWidth().height(epCardWidth * (9f/16f)).clip(RoundedCornerShape(12.dp)).background(Color.Black.copy(alpha = 0.05f)).pressScale().clickable { 
                            val videoUrl = ep.url
                            // A null or blank ep.url cannot be played directly, so the episode's
                            // index is handed to onPlayClick instead.
                            if (!videoUrl.isNullOrBlank()) {
                                // Builds a title from the series title and episode number, for
                                // example "Show - Pag 3".
                                val intent = Intent(context, PlayerActivity::class.java).apply { putExtra("URL", videoUrl); putExtra("TITLE", "${data.title} - Pag ${ep.ep}") }
                                context.startActivity(intent)
                            } else {
                                // The trailing () invokes the value that EpisodePlayClick returns.
                                EpisodePlayClick(data, ep, onPlayClick)()
                            }
                        }, contentAlignment = Alignment.Center) {
                            Box(modifier = Modifier.size(28.dp).background(Color.White.copy(alpha = 0.9f), CircleShape), contentAlignment = Alignment.Center) {
                                // The content description names the episode for accessibility. The
                                // 1dp x offset shifts the arrow right inside the circle.
                                Icon(imageVector = Icons.Default.PlayArrow, contentDescription = "Play Episodio ${ep.ep}", tint = AppleAccent, modifier = Modifier.size(14.dp).offset(x = 1.dp))
                            }
                        }
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(text = "Episodio ${ep.ep}", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1)
                        // A blank duration shows as "Min ?". Every card shows the same
                        // series-level duration.
                        Text(text = "Min ${data.duration.ifBlank { "?" }}", color = Color.Gray, fontSize = 11.sp, overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1)
                    }
                }
            }
        } else {
            Text(text = "Aún no hay episodios subidos para esta temporada.", color = Color.Gray, fontSize = 14.sp, modifier = Modifier.padding(horizontal = 24.dp))
        }
        // Emitted after either branch, so the spacing below the section is the same with or
        // without episodes.
        Spacer(modifier = Modifier.height(24.dp))
    }
}

// Shrinks the element slightly while a finger is down on it, without taking the tap.
fun Modifier.pressScale(): Modifier = composed {
    // composed gives each modified element its own pressed state.
    var pressed by remember { mutableStateOf(false) }
    // Animates the scale between 1 and 0.95 whenever pressed flips.
    val scale by animateFloatAsState(if (pressed) 0.95f else 1f, label = "pressScale")
    // graphicsLayer scales only the drawing, not the layout, so neighbouring cards do not move.
    // The Unit key keeps one gesture loop for the element's lifetime.
    graphicsLayer { scaleX = scale; scaleY = scale }.pointerInput(Unit) {
        awaitEachGesture {
            // requireUnconsumed = false lets the press register even if another handler already
            // consumed the down event.
            awaitFirstDown(requireUnconsumed = false)
            pressed = true
            // Returns on release or cancellation, such as a scroll taking the gesture. Both cases
            // reset the scale.
            waitForUpOrCancellation()
            pressed = false
        }
    }
}
