package com.android.firego

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.withContext

@Composable
fun MovieDetailsScreen(
    contentId: Int,
    onBack: () -> Unit,
    onPlayClick: (ContentItem) -> Unit,
    onContentClick: (Int, String) -> Unit
) {
    val context = androidx.compose.ui.platform.LocalContext.current
    
    val item = remember { mutableStateOf<ContentItem?>(null) }
    val relatedItems = remember { mutableStateOf<List<ContentItem>>(emptyList()) }
    val isLoading = remember { mutableStateOf(true) }
    val isDescriptionExpanded = remember { mutableStateOf(false) }
    var isInMyList by remember { mutableStateOf(PrefManager.isInMyList(context, contentId)) }
    val activeProfile = ProfileManager.getActiveProfile(context)

    val listState = androidx.compose.foundation.lazy.rememberLazyListState()
    // Counts as scrolled once the header item is off screen or scrolled more than 300 px into it.
    // derivedStateOf only notifies readers when this boolean flips, not on every scroll pixel.
    val isScrolled = remember { androidx.compose.runtime.derivedStateOf { listState.firstVisibleItemIndex > 0 || listState.firstVisibleItemScrollOffset > 300 } }
    // Animates between 0 and 1. The header background uses 0.95 × this value and the back button
    // circle uses 0.5 × (1 − value), so one fades in as the other fades out.
    val headerAlpha by androidx.compose.animation.core.animateFloatAsState(
        targetValue = if (isScrolled.value) 1f else 0f,
        label = "alpha"
    )

    // Keyed on contentId, so opening a different id restarts the load.
    LaunchedEffect(contentId) {
        try {
            val response = RetrofitClient.api.getDetails(contentId)
            item.value = response
            
            // Related items load only after the details call succeeds. If getDetails throws, they
            // are skipped and item stays null.
            withContext(kotlinx.coroutines.Dispatchers.Default) {
                loadRelatedItems(activeProfile, contentId, relatedItems)
            }
        } catch (e: Exception) {
            // Si falla la carga, la pantalla queda sin contenido
        } finally {
            // Runs on failure too, so the spinner never stays up. A null item then leaves only the
            // floating header with an empty title.
            isLoading.value = false
        }
    }

    if (isLoading.value) {
        Box(modifier = Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = Color(0xFFE50914))
        }
        // Returning early keeps the content and the floating header out of the loading frame.
        return
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // Contenido principal con scroll (LazyColumn)
        item.value?.let { currentItem ->
            val progress = PrefManager.getPlaybackPosition(context, currentItem.title)
            // The playback position is looked up by title. Only a saved value above 5000 shows
            // "Continuar".
            val buttonText = if (progress > 5000L) "Continuar" else "Reproducir"
            LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) {
                // Stable keys keep each section's identity when the optional cast item appears or
                // disappears.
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
                    MovieDescription(
                        item = currentItem,
                        isDescriptionExpanded = isDescriptionExpanded
                    )
                }
                if (currentItem.cast.isNotEmpty()) {
                    item(key = "cast_section") {
                        CastSection(item = currentItem)
                    }
                }
                item(key = "related_section") {
                    RelatedSection(
                        relatedItems = relatedItems,
                        onContentClick = onContentClick
                    )
                }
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
            IconButton(
                onClick = onBack,
                modifier = Modifier.background(Color.Black.copy(alpha = 0.5f * (1f - headerAlpha)), androidx.compose.foundation.shape.CircleShape)
            ) {
                // Because visible is always true, only the enter fade ever runs.
                androidx.compose.animation.AnimatedVisibility(
                    visible = true,
                    enter = androidx.compose.animation.fadeIn(),
                    exit = androidx.compose.animation.fadeOut()
                ) {
                    BackIcon()
                }
            }
            Spacer(modifier = Modifier.width(16.dp))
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
