/*
 * Shows a media-sniffing WebView in Compose, tied to serverUrl. For each serverUrl, the effect
 * builds a MediaSniffer with that site's cookie, keeps it in state and closes it when the effect
 * is disposed. Once state holds a sniffer, its WebView is shown and gets the found-video and error
 * callbacks.
 */
package com.android.firego

import android.webkit.CookieManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun VideoSnifferView(
    serverUrl: String,
    onVideoFound: (videoUrl: String, cookie: String) -> Unit,
    onSniffError: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // This starts as null, so the first composition draws nothing until the effect stores a
    // sniffer and triggers recomposition.
    var mediaSniffer by remember { mutableStateOf<MediaSniffer?>(null) }

    DisposableEffect(serverUrl) {
        // getCookie returns null when no cookie is stored, so an empty string is passed instead.
        val cookie = CookieManager.getInstance().getCookie(serverUrl) ?: ""
        val sniffer = MediaSniffer(
            context = context,
            userAgent = SnifferConfig.USER_AGENT,
            referer = serverUrl,
            cookie = cookie
        )
        mediaSniffer = sniffer
        onDispose {
            // This closes the sniffer captured by this effect run. On a serverUrl change, Compose
            // disposes the old effect before the new one builds its replacement.
            sniffer.close()
        }
    }

    mediaSniffer?.let { sniffer ->
        key(sniffer) {
            // update is empty, so only a new sniffer (one per serverUrl) forces a new WebView.
            AndroidView(
                factory = {
                    sniffer.createWebView(serverUrl, onVideoFound, onSniffError)
                },
                modifier = modifier,
                update = { }
            )
        }
    }
}
