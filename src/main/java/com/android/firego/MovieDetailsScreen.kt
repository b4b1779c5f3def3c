/*
 * Shows the detail page for one content id: it fetches the item from the network API, then its
 * related items, and shows a red spinner until both attempts finish. Once loaded, a lazy list
 * shows the banner header, the description, a cast section when there is a cast, and the related
 * entries. A top bar with the back button and the title floats over the list; its background and
 * title fade in as the list scrolls away from the top. The header composable starts playback
 * through the caller's callback. It also toggles the my-list flag through PrefManager and passes
 * the new value up, so the parent's state decides which icon is shown.
 */
package com.android.firego

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun MovieDetailsScreen(
    contentId: Int,
    onBack: () -> Unit,
    onPlayClick: (ContentItem) -> Unit,
    onContentClick: (Int, String) -> Unit
) {
    val context = LocalContext.current
    
    // Stays null until the fetch succeeds, and stays null for good if the fetch throws.
    val item = remember { mutableStateOf<ContentItem?>(null) }
    val relatedItems = remember { mutableStateOf<List<ContentItem>>(emptyList()) }
    val isLoading = remember { mutableStateOf(true) }
    val isDescriptionExpanded = remember { mutableStateOf(false) }
    // Read from PrefManager once, when first composed; after that it changes only through the
    // header's onMyListClick callback.
    var isInMyList by remember { mutableStateOf(PrefManager.isInMyList(context, contentId)) }
    // Read on every recomposition; the effect below uses the value captured when it was launched.
    val activeProfile = ProfileManager.getActiveProfile(context)

    val listState = rememberLazyListState()
    // derivedStateOf triggers recomposition only when the boolean flips. For example, the first
    // item scrolled by 301 px gives true, and any first visible index above 0 also gives true.
    val isScrolled = remember { derivedStateOf { listState.firstVisibleItemIndex > 0 || listState.firstVisibleItemScrollOffset > 300 } }
    // Animates between 0 and 1; the top bar's background, back-button backdrop and title all scale
    // with it.
    val headerAlpha by animateFloatAsState(
        targetValue = if (isScrolled.value) 1f else 0f,
        label = "alpha"
    )

    // Keyed on contentId, so a new id cancels the running load and starts another.
    LaunchedEffect(contentId) {
        try {
            // If this throws, control jumps to the catch, related items are never loaded, and item
            // stays null.
            item.value = RetrofitClient.api.getDetails(contentId)
            
            withContext(Dispatchers.Default) {
                // Runs on the Default dispatcher; it gets the state holder itself and writes its
                // results into it.
                loadRelatedItems(activeProfile, contentId, relatedItems)
            }
        } catch (e: Exception) {
            // Si falla la carga, la pantalla queda sin contenido
        } finally {
            // In finally so the spinner is removed on failure too; with a null item, only the top
            // bar with an empty title is drawn.
            isLoading.value = false
        }
    }

    if (isLoading.value) {
        Box(modifier = Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = Color(0xFFE50914))
        }
        // Returning early also leaves out the floating top bar while loading.
        return
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // Contenido principal con scroll (LazyColumn)
        item.value?.let { currentItem ->
            val progress = PrefManager.getPlaybackPosition(context, currentItem.title)
            // Progress is looked up by title, not by id. For example, 4000 gives "Reproducir" and
            // 6000 gives "Continuar".
            val buttonText = if (progress > 5000L) "Continuar" else "Reproducir"
            LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) {
                // Fixed keys keep each section's identity and scroll position stable when the
                // optional cast entry appears or disappears.
                item(key = "header") {
                    MovieHeader(
                        item = currentItem,
                        onPlayClick = onPlayClick,
                        buttonText = buttonText,
                        context = context,
                        isInMyList = isInMyList,
                        onMyListClick = { isInMyList = it }
                    )
                }
                item(key = "description") {
                    with(ContentDescription(item = currentItem, isExpanded = isDescriptionExpanded)) { invoke() }
                }
                // The cast entry is added only for a non-empty cast, so an empty list leaves no
                // blank section.
                if (currentItem.cast.isNotEmpty()) {
                    item(key = "cast_section") {
                        with(CastSection(item = currentItem)) { invoke() }
                    }
                }
                // Adds more list entries from the related-items state, which fills in after the
                // details fetch.
                relatedItems(
                    relatedItems = relatedItems,
                    onContentClick = onContentClick
                )
            }
        }

        // Header (Back button and Title) - Flota por encima del contenido
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.Black.copy(alpha = 0.95f * headerAlpha)) // Fondo oscuro al hacer scroll
                .padding(top = safeStatusBarPadding)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The circular backdrop has alpha 0.5 × (1 − headerAlpha): 0.5 at the top and 0 once
            // scrolled, when the bar's own background (0.95 × headerAlpha) takes over.
            IconButton(
                onClick = onBack,
                modifier = Modifier.background(Color.Black.copy(alpha = 0.5f * (1f - headerAlpha)), CircleShape)
            ) {
                AnimatedVisibility(
                    visible = true,
                    enter = fadeIn(),
                    exit = fadeOut()
                ) {
                    BackIcon()
                }
            }
            Spacer(modifier = Modifier.width(16.dp))
            // Invisible at the top (alpha 0). The weight makes it take the space left after the
            // button, and long titles are cut to one line with an ellipsis.
            Text(
                text = item.value?.title ?: "",
                color = Color.White.copy(alpha = headerAlpha),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f)
            )
        }
    }
}

/**
 * Banner with the logo, the genre/year/rating line, the play button and the my-list toggle.
 */
@Composable
fun MovieHeader(
    item: ContentItem,
    onPlayClick: (ContentItem) -> Unit,
    buttonText: String,
    context: Context,
    isInMyList: Boolean,
    onMyListClick: (Boolean) -> Unit
) {
    Box(modifier = Modifier.fillMaxWidth().height(500.dp)) {
        AnimatedCoilImage(url = item.bannerUrl, modifier = Modifier.fillMaxSize())
        // The gradient starts 200 px down and darkens toward the bottom, behind the logo, the info
        // line and the buttons.
        Box(modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black), startY = 200f)))
        Column(
            modifier = Modifier.align(Alignment.BottomCenter).padding(horizontal = 24.dp, vertical = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            AnimatedCoilImage(url = item.logoUrl, modifier = Modifier.height(80.dp).fillMaxWidth(0.7f), contentScale = ContentScale.Fit, contentDescription = "Logo")
            Spacer(Modifier.height(12.dp))
            // Uses only the first category. With no categories, the line begins with the bullet
            // separator.
            Text(
                "${item.categories.firstOrNull() ?: ""}  •  ${item.year}  •  ${item.ageRating}  •  ${item.duration}",
                color = Color.LightGray, fontSize = 12.sp
            )
            Spacer(Modifier.height(16.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Button(
                    onClick = { onPlayClick(item) },
                    modifier = Modifier.weight(1f).height(50.dp),
                    shape = CircleShape,
                    colors = ButtonDefaults.buttonColors(containerColor = Color.White)
                ) {
                    with(PlayButtonContent(buttonText)) { invoke() }
                }
                Spacer(Modifier.width(16.dp))
                // The value toggleMyList returns is passed up; the parent stores it in isInMyList,
                // which recomposes this header with the matching icon.
                IconButton(
                    onClick = { onMyListClick(PrefManager.toggleMyList(context, item.id)) },
                    modifier = Modifier.size(50.dp).background(Color.White.copy(alpha = 0.15f), CircleShape)
                ) {
                    // Check when the item is in the list, Add otherwise.
                    Icon(if (isInMyList) Icons.Default.Check else Icons.Default.Add, contentDescription = "Mi lista", tint = Color.White)
                }
            }
        }
    }
}
