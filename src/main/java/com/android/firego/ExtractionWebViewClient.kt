/*
 * Watches a WebView's requests to catch media stream addresses and to stub out ad traffic. When
 * extraction is on, each matching request is handed to onExtracted and loading is stopped.
 * onPageFinished injects a script that presses play, so that such a request gets made.
 */
package com.android.firego

import android.os.Handler
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.ByteArrayInputStream

class ExtractionWebViewClient(
  private val isExtracting: Boolean,
  private val onExtracted: (String) -> Unit
) : WebViewClient() {

  override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
    val reqUrl = request.url.toString()
    // HLS (.m3u8) and DASH (.mpd) match anywhere in the URL, but .mp4 only at the very end, so an
    // mp4 address followed by a query string does not match.
    if (isExtracting && (reqUrl.contains(".m3u8") || reqUrl.contains(".mpd") || reqUrl.endsWith(".mp4"))) {
      // shouldInterceptRequest runs off the main thread, so the callback and stopLoading are
      // posted to it.
      Handler(Looper.getMainLooper()).post {
        onExtracted(reqUrl)
        view.stopLoading()
      }
    }
    val adBlockList = listOf(
      "adserver", "doubleclick", "admob", "popads", "popunder", 
      "propellerads", "onclick", "taboola", "outbrain", "bet365"
    )
    // Answer ad requests with an empty body instead of loading them
    if (adBlockList.any { reqUrl.lowercase().contains(it) }) {
      return WebResourceResponse("text/plain", "utf-8", ByteArrayInputStream("".toByteArray()))
    }
    return super.shouldInterceptRequest(view, request)
  }

  override fun onPageFinished(view: WebView, url: String?) {
    super.onPageFinished(view, url)
    if (isExtracting) {
      // Start playback so the page requests its stream
      val script = "setTimeout(function() { var v = document.querySelector('video'); if(v) v.play(); var btn = document.querySelector('.jw-icon-display, .vjs-big-play-button, button'); if(btn) btn.click(); }, 1000);"
      view.evaluateJavascript(script, null)
    }
  }
}
