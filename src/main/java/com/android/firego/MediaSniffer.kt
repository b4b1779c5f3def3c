/*
 * Finds playable video streams among the requests a page makes. createWebView loads a page in a
 * WebView whose client blocks requests matching a keyword list, hands every other request URL and
 * its headers to inspect, and runs a play script after each page load. inspect drops non-HTTP and
 * already-seen URLs, reports a URL at once when classifyUrl recognises it, and otherwise probes it
 * when the Accept header or the URL hints at media. probe fetches the first 8 KiB on a two-thread
 * pool and handleResponse classifies that from Content-Type and content bytes. Every callback is
 * delivered through the main-thread handler, and close cancels pending deliveries and shuts down
 * the executor and HTTP client.
 */
package com.android.firego

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Holds the user agent, referer and cookie sent with every probe; referer is also copied into
 * every Candidate. The instance owns a thread pool and an HTTP client, which close releases.
 */
class MediaSniffer(
    private val context: Context,
    private val userAgent: String,
    private val referer: String,
    private val cookie: String = ""
) : AutoCloseable {

    /**
     * UNKNOWN is never returned by the detection functions in this class; it only has a fallback
     * MIME type in mimeFor.
     */
    enum class MediaType { HLS, MP4, MPEG_TS, MKV, UNKNOWN }
    /**
     * REQUEST_ACCEPT is not assigned anywhere in this class; the other values are set by inspect
     * and handleResponse.
     */
    enum class Source { URL, REQUEST_ACCEPT, RESPONSE_CONTENT_TYPE, MAGIC_BYTES, HLS_SIGNATURE }

    /**
     * For probed hits url is the final URL after redirects, because handleResponse reads it from
     * response.request.
     */
    data class Candidate(
        val url: String,
        val mimeType: String?,
        val mediaType: MediaType,
        val referer: String?,
        val source: Source
    )

    /**
     * Every callback goes through this handler, so onCandidate, onVideoFound and onSniffError run
     * on the main thread even though inspect is called from the WebView's request thread and
     * probes run on the executor.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Read and written from several threads, so every access is synchronized on the set itself.
     */
    private val seen = HashSet<String>()

    /**
     * At most two probes run at once; further probes wait in the pool's queue.
     */
    private val executor: ExecutorService = Executors.newFixedThreadPool(2)

    /**
     * The call timeout caps each probe at 10 seconds overall, whatever the connect and read
     * timeouts would allow.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .followRedirects(true)
        .followSslRedirects(true)
        .connectTimeout(6, TimeUnit.SECONDS)
        .readTimeout(8, TimeUnit.SECONDS)
        .callTimeout(10, TimeUnit.SECONDS)
        .build()

    /**
     * Runs the cheap checks first (scheme, duplicate, URL extension, request hints) and spends a
     * network probe only when they leave the URL undecided. Results reach onCandidate
     * asynchronously on the main thread, never before inspect returns.
     */
    fun inspect(url: String, requestHeaders: Map<String, String>, onCandidate: (Candidate) -> Unit) {
        if (!isHttp(url)) return
        val normalized = normalize(url)

        synchronized(seen) {
            // A URL is handled once per instance even if it matched nothing, so later requests for
            // it are never probed again.
            if (!seen.add(normalized)) return
            // Keeps the set near 300 entries; HashSet iteration order is unspecified, so the
            // removed entry is not necessarily the oldest.
            if (seen.size > 300) seen.remove(seen.first())
        }

        /**
         * Header names match case-insensitively; a missing Accept header becomes an empty string.
         */
        val accept = requestHeaders.entries
            .firstOrNull { it.key.equals("Accept", ignoreCase = true) }
            ?.value
            .orEmpty()

        /**
         * A recognised URL is reported without any network request, with its MIME type taken from
         * the fallback table in mimeFor.
         */
        classifyUrl(url)?.let { urlType ->
            mainHandler.post {
                onCandidate(Candidate(url, mimeFor(urlType), urlType, referer, Source.URL))
            }
            return
        }

        val acceptLooksMedia = accept.contains("video/", ignoreCase = true) ||
                accept.contains("mpegurl", ignoreCase = true) ||
                accept.contains("", ignoreCase = true) ||
                accept.contains("application/octet-stream", ignoreCase = true)

        /**
         * A URL dropped here still stays in seen.
         */
        if (!acceptLooksMedia && !url.looksPotentiallyMedia()) return

        probe(url, accept, onCandidate)
    }

    /**
     * Runs the request on the executor so the WebView thread never waits on the network.
     * Exceptions inside the task are swallowed and produce no Candidate.
     */
    private fun probe(url: String, accept: String, onCandidate: (Candidate) -> Unit) {
        executor.execute {
            try {
                // The Range asks for the first 8192 bytes, matching the buffer size read in
                // handleResponse; the referer and cookie are sent only when non-blank.
                val request = Request.Builder()
                    .url(url)
                    .header("User-Agent", userAgent)
                    .header("Accept", if (accept.isNotBlank()) accept else "*/*")
                    .header("Range", "bytes=0-8191")
                    .apply {
                        if (referer.isNotBlank()) {
                            header("Referer", referer)
                        }
                        if (cookie.isNotBlank()) {
                            header("Cookie", cookie)
                        }
                    }
                    .build()

                // use closes the response, and with it the body, once handleResponse returns.
                client.newCall(request).execute().use { handleResponse(it, onCandidate) }
            } catch (e: Exception) {
                // Probe failures are ignored
            }
        }
    }

    /**
     * Requires a 2xx or 3xx status and posts at most one Candidate.
     */
    private fun handleResponse(response: Response, onCandidate: (Candidate) -> Unit) {
        if (!response.isSuccessful && response.code !in 300..399) return

        // Parameters are cut off and the type lowercased, so "Video/MP4; codecs=x" becomes
        // "video/mp4" for typeFromMime.
        val contentType = response.header("Content-Type")
            ?.substringBefore(";")
            ?.trim()
            ?.lowercase(Locale.US)

        val magic = try {
            response.body?.byteStream()?.use { stream ->
                val buffer = ByteArray(8192)
                // Only one read is made, so fewer than 8192 bytes may arrive when the stream
                // delivers smaller pieces; a read of -1 gives an empty array.
                val count = stream.read(buffer)
                if (count > 0) buffer.copyOf(count) else ByteArray(0)
            } ?: ByteArray(0)
        } catch (e: IOException) {
            // A body failing mid-read counts as empty, leaving only the Content-Type to classify.
            ByteArray(0)
        }

        val detectedByMime = typeFromMime(contentType)
        val detectedByMagic = typeFromMagic(magic)
        // The Content-Type wins over content bytes when both recognise a type.
        val detected = detectedByMime ?: detectedByMagic
        val hlsManifest = isHlsManifest(magic)

        // The manifest signature overrides both checks, and nothing is reported when all three
        // fail. Example: Content-Type video/mp2t with a body holding #EXTINF lines gives HLS with
        // source HLS_SIGNATURE.
        val finalType = if (hlsManifest) MediaType.HLS else detected ?: return
        val source = when {
            hlsManifest -> Source.HLS_SIGNATURE
            detectedByMime != null -> Source.RESPONSE_CONTENT_TYPE
            else -> Source.MAGIC_BYTES
        }

        // mimeType keeps any non-blank Content-Type, even when it differs from finalType, as in
        // the example above.
        mainHandler.post {
            onCandidate(
                Candidate(
                    url = response.request.url.toString(),
                    mimeType = mimeFor(finalType, contentType),
                    mediaType = finalType,
                    referer = referer,
                    source = source
                )
            )
        }
    }

    /**
     * Builds and starts a WebView that loads url and reports the first stream it sees, once per
     * view, with the cookies CookieManager holds for that stream; onSniffError fires only for
     * main-frame load errors.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun createWebView(
        url: String,
        onVideoFound: (String, String) -> Unit,
        onSniffError: () -> Unit
    ): WebView {
        // Shared by all requests of this view so only the first Candidate is reported, even when
        // several probes finish together.
        val streamCaptured = AtomicBoolean(false)
        return WebView(context).apply {
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            // Lets cookies set by frames from other domains be stored, so they can be read back
            // for the stream URL.
            cookieManager.setAcceptThirdPartyCookies(this, true)
            
            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                // Together with the muted play() in AUTO_CLICK_JS, lets playback start without a
                // tap.
                mediaPlaybackRequiresUserGesture = false
                userAgentString = this@MediaSniffer.userAgent
                mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                blockNetworkImage = true
                loadsImagesAutomatically = false
                javaScriptCanOpenWindowsAutomatically = false
                setSupportMultipleWindows(false)
            }
            
            webViewClient = object : WebViewClient() {
                // WebView calls this on a background thread for each resource request, not on the
                // main thread.
                override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                    val reqUrlStr = request?.url?.toString() ?: return null
                    val reqUrl = reqUrlStr.lowercase(Locale.US)
                    
                    // Requests matching the ad list get an empty response
                    if (AD_BLOCK_LIST.any { keyword -> reqUrl.contains(keyword) }) {
                        return WebResourceResponse(
                            "text/plain",
                            "utf-8",
                            ByteArrayInputStream(ByteArray(0))
                        )
                    }

                    val headers = request.requestHeaders ?: emptyMap<String, String>()
                    
                    // Once a stream is captured, new requests skip inspection; probes already
                    // running may still finish, and compareAndSet ignores them.
                    if (!streamCaptured.get()) {
                        inspect(reqUrlStr, headers) { candidate ->
                            if (streamCaptured.compareAndSet(false, true)) {
                                mainHandler.post {
                                    // Cookies are read when the Candidate arrives; a URL with no
                                    // cookies gives an empty string.
                                    val candidateCookie = CookieManager.getInstance().getCookie(candidate.url) ?: ""
                                    onVideoFound(candidate.url, candidateCookie)
                                    // Stopping the load also ends the flow of new requests into
                                    // inspect.
                                    view?.stopLoading()
                                }
                            }
                        }
                    }
                    // WebView still fetches the request itself; probes are separate requests made
                    // by OkHttp.
                    return super.shouldInterceptRequest(view, request)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // Runs after each finished page; the script does nothing when there is no
                    // video or play control.
                    view?.evaluateJavascript(AUTO_CLICK_JS, null)
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    super.onReceivedError(view, request, error)
                    // Failures of subresources are ignored; only a failing main page reports an
                    // error.
                    if (request?.isForMainFrame == true) {
                        mainHandler.post { onSniffError() }
                    }
                }
            }
            loadUrl(url)
        }
    }

    companion object {
        /**
         * Mutes and plays the first video element, then clicks every element matching common
         * play-button selectors; the i flag makes the attribute matches case-insensitive, and all
         * errors are swallowed.
         */
        private const val AUTO_CLICK_JS = """
(function() {
    try {
        var v = document.querySelector('video');
        if (v) {
            v.muted = true;
            var p = v.play();
            if (p && p.catch) p.catch(function(){});
        }
        var selectors = [
            '[aria-label*="play" i]', '[title*="play" i]',
            '.play', '#play', '.vjs-big-play-button', '.jw-icon-playback'
        ];
        selectors.forEach(function(selector) {
            document.querySelectorAll(selector).forEach(function(el) {
                try { el.click(); } catch(e) {}
            });
        });
    } catch(e) {}
})();
"""

        /**
         * Keywords are matched as substrings of the whole lowercased URL, query string included.
         */
        private val AD_BLOCK_LIST = listOf(
            "adserver", "doubleclick", "admob", "popads", "popunder", 
            "propellerads", "onclick", "taboola", "outbrain", "syndication", 
            "tracker", "criteo", "", "", "captcha", "analytics",
            "popup"
        )

        fun classifyUrl(url: String): MediaType? {
            // Query and fragment are removed before the extension check.
            val clean = url.substringBefore('?').substringBefore('#').lowercase(Locale.US)
            return when {
                clean.endsWith("") -> MediaType.HLS
                clean.endsWith("") -> MediaType.MP4
                clean.endsWith("") -> MediaType.MPEG_TS
                clean.endsWith(".mkv") -> MediaType.MKV
                else -> null
            }
        }

        fun looksLikeHlsUrl(url: String): Boolean {
            val lower = url.lowercase(Locale.US)
            return lower.contains("") ||
                    lower.contains("") ||
                    lower.contains("manifest") && lower.contains("")
        }

        /**
         * Schemes such as data:, blob: and file: are never inspected or probed.
         */
        private fun isHttp(url: String): Boolean {
            return url.startsWith("http://", ignoreCase = true) ||
                    url.startsWith("https://", ignoreCase = true)
        }

        /**
         * Checks the whole lowercased URL, so a word like stream in a query parameter also
         * qualifies.
         */
        private fun String.looksPotentiallyMedia(): Boolean {
            val lower = lowercase(Locale.US)
            return lower.contains("stream") ||
                    lower.contains("video") ||
                    lower.contains("media") ||
                    lower.contains("manifest") ||
                    lower.contains("playlist") ||
                    lower.contains("master")
        }

        /**
         * Expects the bare lowercased type produced in handleResponse; null or an unlisted type
         * gives null.
         */
        private fun typeFromMime(mime: String?): MediaType? {
            return when (mime) {
                "application/x-mpegurl",
                "application/vnd.apple.mpegurl",
                "audio/mpegurl",
                "audio/x-mpegurl" -> MediaType.HLS
                "video/mp4" -> MediaType.MP4
                "video/mp2t",
                "video/mpeg" -> MediaType.MPEG_TS
                "video/x-matroska",
                "video/matroska" -> MediaType.MKV
                else -> null
            }
        }

        /**
         * Text markers are checked first, then binary signatures in order; the first match wins.
         */
        private fun typeFromMagic(bytes: ByteArray): MediaType? {
            if (bytes.isEmpty()) return null
            val head = bytes.toString(Charsets.UTF_8)
                .trimStart(*charArrayOf())

            if (head.startsWith("", ignoreCase = true) ||
                head.contains("", ignoreCase = true) ||
                head.contains("#EXTINF", ignoreCase = true)
            ) {
                return MediaType.HLS
            }

            return when {
                // An MP4 file begins with a box whose type field, bytes 4 to 7, reads ftyp.
                bytes.size >= 12 &&
                        bytes[4] == 'f'.code.toByte() &&
                        bytes[5] == 't'.code.toByte() &&
                        bytes[6] == 'y'.code.toByte() &&
                        bytes[7] == 'p'.code.toByte() -> MediaType.MP4

                // These four leading bytes are the EBML header signature, which the code maps to
                // Matroska.
                bytes.size >= 4 &&
                        bytes[0] == 0x1A.toByte() &&
                        bytes[1] == 0x45.toByte() &&
                        bytes[2] == 0xDF.toByte() &&
                        bytes[3] == 0xA3.toByte() -> MediaType.MKV

                // MPEG-TS packets are 188 bytes, each starting with the sync byte G, so sync bytes
                // one packet apart are required; a size above 188 keeps index 188 in range.
                bytes.size > 188 && bytes[0] == 'G'.code.toByte() && bytes[188] == 'G'.code.toByte() -> MediaType.MPEG_TS
                else -> null
            }
        }

        /**
         * Unlike typeFromMagic it also accepts #EXT-X-TARGETDURATION.
         */
        private fun isHlsManifest(bytes: ByteArray): Boolean {
            if (bytes.isEmpty()) return false
            val text = bytes.toString(Charsets.UTF_8).trimStart(*charArrayOf())
            return text.startsWith("", ignoreCase = true) ||
                    text.contains("", ignoreCase = true) ||
                    text.contains("#EXT-X-TARGETDURATION", ignoreCase = true) ||
                    text.contains("#EXTINF", ignoreCase = true)
        }

        /**
         * A non-blank detected type is returned unchanged; otherwise the standard MIME is used,
         * e.g. MPEG_TS with no header gives video/mp2t.
         */
        private fun mimeFor(type: MediaType, detected: String? = null): String {
            if (!detected.isNullOrBlank()) return detected
            return when (type) {
                MediaType.HLS -> "application/vnd.apple.mpegurl"
                MediaType.MP4 -> "video/mp4"
                MediaType.MPEG_TS -> "video/mp2t"
                MediaType.MKV -> "video/x-matroska"
                MediaType.UNKNOWN -> "application/octet-stream"
            }
        }

        /**
         * Only surrounding whitespace is removed, so URLs differing only in case count as separate
         * entries in seen.
         */
        private fun normalize(url: String): String = url.trim()
    }

    override fun close() {
        // Drops every callback still queued on this handler, so no Candidate or error posted
        // before close is delivered afterwards.
        mainHandler.removeCallbacksAndMessages(null)
        // On the main thread the shutdown runs on a new thread, keeping pool shutdown and
        // connection eviction off the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Thread {
                try {
                    // shutdownNow interrupts running probes and discards queued ones.
                    executor.shutdownNow()
                    client.dispatcher.executorService.shutdown()
                    client.connectionPool.evictAll()
                } catch (e: Exception) { }
            }.start()
        } else {
            executor.shutdownNow()
            client.dispatcher.executorService.shutdown()
            client.connectionPool.evictAll()
        }
    }
}
