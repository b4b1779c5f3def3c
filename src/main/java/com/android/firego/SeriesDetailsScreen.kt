/*
 * Shows the details of one series: it loads the title and its related titles once for each
 * contentId and shows a spinner until loading ends. It then draws a scrolling column with a poster
 * header, an expandable synopsis, a season picker, that season's episodes, a cast row and a
 * related row. A fixed top bar is drawn over the column, and its background and title fade in once
 * the list is scrolled. The chosen season decides both which episodes are listed and which episode
 * the play button resumes. Watch history is read from PrefManager under a key built from the
 * title, season and episode number, and EpisodeItem draws one episode row with its progress.
 */
package com.android.firego

import android.content.Context
import android.content.res.Configuration
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * All screen state is local to this composable, and navigation leaves only through the callbacks:
 * onBack from the top bar, onContentClick from related cards, and onPlayClick, which is handed to
 * EpisodePlayClick for both the header button and each episode row.
 */
@Composable
fun SeriesDetailsScreen(contentId: Int, onBack: () -> Unit, onPlayClick: (ContentItem, Int) -> Unit, onContentClick: (Int, String) -> Unit) {
    var item by remember { mutableStateOf<ContentItem?>(null) }
    var relatedItems by remember { mutableStateOf<List<ContentItem>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }
    // isExpanded is kept at screen level rather than inside the synopsis item, so it keeps its
    // value when that item scrolls out of the LazyColumn and is composed again.
    var isExpanded by remember { mutableStateOf(false) }
    val context = LocalContext.current
    // The flag is read from preferences once, when the screen is first composed, and after that
    // changes only through the "Mi lista" button.
    var inMyList by remember { mutableStateOf(PrefManager.isInMyList(context, contentId)) }

    val activeProfile = ProfileManager.getActiveProfile(context)
    // Defaults to season 1 until loading finishes, which then picks the lowest season number found
    // among the episodes.
    var selectedSeason by remember { mutableIntStateOf(1) }
    var showSeasonMenu by remember { mutableStateOf(false) }

    val listState = rememberLazyListState()
    // derivedStateOf makes readers recompose only when the boolean flips, not on every scroll
    // pixel. The flag is true once the header item has scrolled fully off screen, or once it has
    // moved up by more than 300 px.
    val isScrolled by remember { derivedStateOf { listState.firstVisibleItemIndex > 0 || listState.firstVisibleItemScrollOffset > 300 } }
    // Animates between 0 when at the top and 1 when scrolled, and drives the top bar's background,
    // title and back-button backdrop.
    val headerAlpha by animateFloatAsState(if (isScrolled) 1f else 0f, label = "alpha")

    val configuration = LocalConfiguration.current

    // Keyed on contentId, so a new id cancels any running load and starts a new one. isLoading is
    // cleared in finally, so the spinner goes away even if a request throws. If getDetails fails,
    // item stays null and only the top bar is drawn.
    LaunchedEffect(contentId) {
        try {
            item = RetrofitClient.api.getDetails(contentId)

            withContext(Dispatchers.Default) {
                // loadRelatedItems fills a temporary state holder on the Default dispatcher, and
                // that holder's value is then assigned to relatedItems.
                relatedItems = mutableStateOf<List<ContentItem>>(emptyList()).also { loadRelatedItems(activeProfile, contentId, it) }.value
            }

            // Auto-seleccionar la primera temporada si existe
            item?.episodes?.map { it.s }?.distinct()?.sorted()?.firstOrNull()?.let {
                selectedSeason = it
            }
        } catch (e: Exception) {
        } finally { isLoading = false }
    }

    if (isLoading) {
        Box(modifier = Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = Color(0xFFE50914))
        }
        // Returning early means nothing else is composed while loading, including the top bar, so
        // only the spinner shows.
        return
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {

        // Everything inside this block depends on a loaded item. The fixed top bar below is
        // outside it, so it still draws when item is null.
        item?.let { currentItem ->
            // LÓGICA DE EPISODIOS Y TEMPORADAS
            val seasons = currentItem.episodes?.map { it.s }?.distinct()?.sorted() ?: listOf(1)
            // Recomputed on every recomposition, so changing selectedSeason updates the episode
            // list and the play button at once.
            val episodesToShow = currentItem.episodes?.filter { it.s == selectedSeason } ?: emptyList()

            // Buscar historial para el botón de reproducir
            var lastWatchedEp = episodesToShow.firstOrNull()
            // lastPos keeps the position of the last episode with saved progress and decides
            // between the "Continuar" and "Reproducir" labels.
            var lastPos = 0L
            // Walks the season's episodes in list order, so the last episode with a positive saved
            // position wins. Example: positions E1=0, E2=12000 and E3=0 give E2 with 12000, which
            // is above 5000, so the label is "Continuar T1:E2". If no episode has progress,
            // lastWatchedEp stays on the first episode.
            episodesToShow.forEach { ep ->
                val pos = PrefManager.getPlaybackPosition(context, "${currentItem.title} - T${ep.s}:E${ep.ep}")
                if (pos > 0) { lastPos = pos; lastWatchedEp = ep }
            }

            // Texto del botón según el historial de reproducción
            val btnText = if (lastPos > 5000L)
                "Continuar T${lastWatchedEp?.s ?: 1}:E${lastWatchedEp?.ep ?: 1}"
            else
                "Reproducir T$selectedSeason"

            LazyColumn(
                state = listState, modifier = Modifier.fillMaxSize()
            ) {
                // HEADER
                item(key = "header") {
                    // The header is 300dp tall in landscape and 500dp otherwise.
                    Box(modifier = Modifier.fillMaxWidth().height(if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 300.dp else 500.dp)) {
                        AsyncImage(model = currentItem.posterUrl, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                        // Fades the poster from transparent to black starting 200 px down, so it
                        // blends into the black column beneath.
                        Box(modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black), startY = 200f)))
                        Column(
                            modifier = Modifier.fillMaxSize().padding(16.dp),
                            verticalArrangement = if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) Arrangement.Center else Arrangement.Bottom,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // The logo takes 70% of the width at a fixed 80dp height and is scaled
                            // with Fit, so it is never cropped.
                            AsyncImage(model = currentItem.logoUrl, contentDescription = null, modifier = Modifier.height(80.dp).fillMaxWidth(0.7f), contentScale = ContentScale.Fit)
                            Spacer(Modifier.height(16.dp))
                            // The play button is disabled when the selected season has no
                            // episodes. Otherwise it plays lastWatchedEp by its index.
                            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {

                                // --- BOTÓN REPRODUCIR ---
                                Button(
                                    onClick = { lastWatchedEp?.let { EpisodePlayClick(currentItem, it, onPlayClick)() } },
                                    enabled = lastWatchedEp != null,
                                    modifier = Modifier.height(48.dp),
                                    shape = RoundedCornerShape(24.dp),
                                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFF4ECD4), contentColor = Color.Black)
                                ) {
                                    Icon(Icons.Default.PlayArrow, null)
                                    Spacer(Modifier.width(8.dp))
                                    Text(
                                        text = btnText,
                                        fontWeight = FontWeight.Bold,
                                        fontSize = 14.sp,
                                        maxLines = 1
                                    )
                                }
                                Spacer(Modifier.width(16.dp))
                                // Toggles by id, and the flag takes what the toggle reports so the
                                // icon follows the write.
                                Button(onClick = {
                                    inMyList = PrefManager.toggleMyList(context, currentItem.id)
                                }, modifier = Modifier.height(48.dp), shape = RoundedCornerShape(24.dp), colors = ButtonDefaults.buttonColors(containerColor = Color.Gray.copy(alpha = 0.3f), contentColor = Color.White)) {
                                    // The icon reads inMyList, so it switches between a check and
                                    // a plus as soon as the toggle's result is stored.
                                    Icon(if (inMyList) Icons.Default.Check else Icons.Default.Add, null)
                                    Spacer(Modifier.width(8.dp))
                                    Text("Mi lista", fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
                                }
                            }
                        }
                    }
                }

                // SINOPSIS
                item(key = "description") {
                    Column(modifier = Modifier.fillMaxWidth().background(Color.Black).padding(16.dp)) {
                        // hasOverflow belongs to this item and is set by onTextLayout whenever the
                        // description is laid out.
                        var hasOverflow by remember { mutableStateOf(false) }
                        Box(modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 100.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(Color(0xFF121212))
                            .clickable(enabled = hasOverflow || isExpanded, indication = null, interactionSource = remember { MutableInteractionSource() }) { isExpanded = !isExpanded }
                            .padding(12.dp)
                        ) {
                            // The fade is used only when text is cut off and the box is collapsed;
                            // short descriptions are drawn plainly.
                            val shouldDrawFade = hasOverflow && !isExpanded
                            // The text is capped at 3 lines while collapsed. When fading, it is
                            // drawn with a 3px stroke style, and the overlay below draws the
                            // filled text.
                            Text(text = currentItem.description ?: "", color = Color.LightGray, style = TextStyle(fontSize = 14.sp, lineHeight = 20.sp, drawStyle = if (shouldDrawFade) Stroke(width = 3f) else Fill), maxLines = if (isExpanded) Int.MAX_VALUE else 3, overflow = TextOverflow.Ellipsis, onTextLayout = { hasOverflow = it.hasVisualOverflow })
                            if (shouldDrawFade) {
                                Box(
                                    modifier = Modifier
                                        .matchParentSize()
                                        .graphicsLayer(alpha = 0.99f)
                                        .drawWithContent {
                                            drawContent()
                                            // DstIn keeps the drawn text only where the gradient
                                            // is opaque: the top is transparent, it reaches full
                                            // black at 90% of the height, and it stays opaque to
                                            // the bottom.
                                            drawRect(
                                                brush = Brush.verticalGradient(
                                                    0f to Color.Transparent,
                                                    0.9f to Color.Black,
                                                    1f to Color.Black
                                                ),
                                                blendMode = BlendMode.DstIn
                                            )
                                        }
                                ) {
                                    // This copy has no line limit and is cut to the box by
                                    // matchParentSize and the parent's clip.
                                    Text(
                                        text = currentItem.description ?: "",
                                        color = Color.LightGray,
                                        style = TextStyle(fontSize = 14.sp, lineHeight = 20.sp)
                                    )
                                }
                            }
                        }
                        // The label is shown whether or not the text overflows; only the box above
                        // reacts to taps.
                        Text(if(isExpanded) "▲ Leer menos" else "▼ Leer más", Modifier.fillMaxWidth().padding(8.dp), Color.Gray, fontSize = 12.sp, textAlign = TextAlign.Center)
                    }
                }

                // SELECTOR DE TEMPORADA
                item(key = "season_selector") {
                    Row(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("TEMPORADAS:", color = Color.Gray, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.width(12.dp))
                        Box {
                            // Tapping the chip opens the menu. The DropdownMenu is anchored to the
                            // enclosing Box, so it drops below the chip.
                            Row(modifier = Modifier.clickable { showSeasonMenu = true }.background(Color(0xFF121212), RoundedCornerShape(4.dp)).border(1.dp, Color(0xFF333333), RoundedCornerShape(4.dp)).padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                                Text("Temporada $selectedSeason", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                                Icon(Icons.Default.ArrowDropDown, null, tint = Color.Gray)
                            }
                            DropdownMenu(expanded = showSeasonMenu, onDismissRequest = { showSeasonMenu = false }, modifier = Modifier.background(Color(0xFF1A1A1A))) {
                                seasons.forEach { s ->
                                    DropdownMenuItem(
                                        text = { Text("Temporada $s", color = if(selectedSeason == s) Color(0xFFF4ECD4) else Color.White) },
                                        onClick = { selectedSeason = s; showSeasonMenu = false }
                                    )
                                }
                            }
                        }
                    }
                }

                // LISTA DE EPISODIOS
                item(key = "episodes_list") {
                    Column(modifier = Modifier.fillMaxWidth()) {
                        // Each row reads its saved position and duration from preferences every
                        // time this item recomposes, using the same key format as the play button.
                        episodesToShow.forEach { ep ->
                            val pos = PrefManager.getPlaybackPosition(context, "${currentItem.title} - T${ep.s}:E${ep.ep}")
                            val dur = PrefManager.getPlaybackDuration(context, "${currentItem.title} - T${ep.s}:E${ep.ep}")
                            // Each row gets its own click action for its episode, built the same
                            // way as the header play button's action.
                            EpisodeItem(context = context, episode = ep, contentId = contentId, positionMs = pos, totalDurationMs = dur, onClick = EpisodePlayClick(currentItem, ep, onPlayClick))
                        }
                    }
                }

                // SECCIÓN ACTORES
                if (currentItem.cast.isNotEmpty()) {
                    item(key = "cast_section") {
                        Column(modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp)) {
                            Text("Actores y Directores", modifier = Modifier.padding(horizontal = 16.dp), color = Color.White, fontWeight = FontWeight.Bold, fontSize = 18.sp)
                            Spacer(Modifier.height(12.dp))
                            // The row has a fixed 140dp height, which holds a 90dp photo plus up
                            // to two 14sp lines of name.
                            LazyRow(modifier = Modifier.fillMaxWidth().height(140.dp), contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                                items(currentItem.cast) { actor ->
                                    Surface(modifier = Modifier.width(100.dp).fillMaxHeight(), color = Color.Transparent) {
                                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                            Box(modifier = Modifier.size(90.dp).clip(CircleShape).background(Color(0xFF1A1A1A))) {
                                                if (actor.image.isNotEmpty()) {
                                                    AsyncImage(model = actor.image, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                                                } else {
                                                    // With no photo, the first letter of the name is
                                                    // shown instead. An empty name gives an empty
                                                    // string, leaving a plain circle.
                                                    Text(actor.name.take(1).uppercase(), Modifier.align(Alignment.Center), Color.Gray, 24.sp, fontWeight = FontWeight.Bold)
                                                }
                                            }
                                            Spacer(Modifier.height(8.dp))
                                            Text(actor.name, color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Medium, textAlign = TextAlign.Center, maxLines = 2, overflow = TextOverflow.Ellipsis, lineHeight = 14.sp)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // SECCIÓN "TE PUEDEN INTERESAR"
                item(key = "related_section") {
                    // Unlike the cast section, this item is always added but draws nothing while
                    // relatedItems is empty, for example before loadRelatedItems returns results.
                    if (relatedItems.isNotEmpty()) {
                        Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                            Text("Te pueden interesar", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 18.sp)
                            Spacer(Modifier.height(12.dp))
                            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                items(relatedItems) { related ->
                                    Card(
                                        modifier = Modifier
                                            .width(110.dp)
                                            .clickable {
                                                // Each related card always passes the type "serie"
                                                // along with its id.
                                                onContentClick(related.id, "serie")
                                            },
                                        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                                        shape = RoundedCornerShape(8.dp)
                                    ) {
                                        AsyncImage(
                                            model = related.posterUrl,
                                            null,
                                            modifier = Modifier
                                                .height(165.dp)
                                                .fillMaxWidth(),
                                            contentScale = ContentScale.Crop
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // HEADER FIJO
        Row(modifier = Modifier.fillMaxWidth().background(Color.Black.copy(alpha = headerAlpha * 0.95f)).padding(top = safeStatusBarPadding).padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The back button's own backdrop runs opposite to the bar: 50% black at the top for
            // contrast over the poster, and none once the bar itself turns dark.
            IconButton(onClick = onBack, modifier = Modifier.background(Color.Black.copy(alpha = (1f - headerAlpha) * 0.5f), CircleShape)) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = Color.White) }
            Spacer(Modifier.width(16.dp))
            // Uses item?.title because this bar is outside the item?.let block. The title fades in
            // with headerAlpha, so it is hidden while the poster logo is visible.
            Text(item?.title ?: "", color = Color.White.copy(alpha = headerAlpha), fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/**
 * One episode row: still, "E{ep}" with its title, and how much of it was watched.
 */
@Composable
fun EpisodeItem(context: Context, episode: Episode, contentId: Int, positionMs: Long, totalDurationMs: Long, onClick: () -> Unit) {
    // clickable is applied before padding, so the padded margins of the row also respond to taps.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Fixed 130x74dp thumbnail, clipped to rounded corners so the progress bar stays within
        // the corners.
        Box(modifier = Modifier.width(130.dp).height(74.dp).clip(RoundedCornerShape(8.dp)).background(Color(0xFF1A1A1A))) {
            AnimatedCoilImage(url = episode.img, modifier = Modifier.fillMaxSize())
            // The bar appears only when both values are positive, which also avoids dividing by
            // zero. Example: 30000 of 120000 ms gives 0.25. A position past the duration is
            // clamped to 1.
            if (totalDurationMs > 0 && positionMs > 0) {
                LinearProgressIndicator(
                    progress = { (positionMs.toFloat() / totalDurationMs).coerceIn(0f, 1f) },
                    modifier = Modifier.fillMaxWidth().height(3.dp).align(Alignment.BottomCenter),
                    color = Color(0xFFE50914), trackColor = Color.DarkGray
                )
            }
        }
        Spacer(Modifier.width(12.dp))
        // Two spaces separate the episode number from the title. Long titles wrap to at most two
        // lines, then end in an ellipsis.
        Text("E${episode.ep}  ${episode.title}", color = Color.White, fontSize = 14.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
    }
}
