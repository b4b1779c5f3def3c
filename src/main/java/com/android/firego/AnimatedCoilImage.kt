/*
 * Loads a URL through Coil's AsyncImage with one shared request setup, passing size, scaling,
 * alignment and description straight through.
 */
package com.android.firego

import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil.compose.AsyncImage
import coil.request.ImageRequest

/**
 * A network image that fades in once loaded.
 */
@Composable
fun AnimatedCoilImage(
    url: String,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    alignment: Alignment = Alignment.Center,
    contentDescription: String? = null
) {
    // The request is built from the current context with crossfade(true), which gives the fade-in
    // once the image arrives.
    AsyncImage(
        model = ImageRequest.Builder(LocalContext.current).data(url).crossfade(true).build(),
        contentDescription = contentDescription,
        modifier = modifier,
        alignment = alignment,
        contentScale = contentScale
    )
}
