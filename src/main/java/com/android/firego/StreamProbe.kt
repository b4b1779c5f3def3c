/*
 * Guesses what kind of stream a URL serves by fetching only its first few kilobytes and inspecting
 * both the Content-Type header and the leading bytes. detect makes the request on the IO
 * dispatcher and reads the start of the body through readUpTo. It then tests signatures in a fixed
 * order to pick HLS, DASH, plain media, a web page or unknown. On success it also reports the
 * address reached after redirects.
 */
package com.android.firego

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object StreamProbe {

    enum class Type { HLS, DASH, MEDIA, WEBPAGE, UNKNOWN }

    data class Result(
        val type: Type,
        val mimeType: String? = null,
        val resolvedUrl: String? = null
    )

    private const val PROBE_USER_AGENT =
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) " +
                "AppleWebKit/537.36 (KHTML, like Gecko) " +
                "Chrome/126.0.0.0 Safari/537.36"

    /**
     * Must be called from a coroutine, because the blocking network work runs on Dispatchers.IO.
     */
    suspend fun detect(url: String): Result = withContext(Dispatchers.IO) {
        var connection: HttpURLConnection? = null
        try {
            connection = (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 4_000
                readTimeout = 4_000
                instanceFollowRedirects = true
                setRequestProperty("User-Agent", PROBE_USER_AGENT)
                setRequestProperty("Accept", "*/*")
                // Asks for the first bytes only; a server that ignores Range may send more, but
                // readUpTo stops early anyway.
                setRequestProperty("Range", "bytes=0-4096")
                connect()
            }
            // A missing header becomes an empty string, so the contains checks below simply fail
            // rather than needing null checks.
            val contentType = connection.contentType?.lowercase() ?: ""
            val code = connection.responseCode
            // Read once the response is in: redirects are followed, so this is the final address
            // rather than the one requested.
            val resolvedUrl = connection.url?.toString() ?: url
            // Replies outside 200..299 are still read from the error stream, which may be null,
            // since their body can still carry a signature.
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            // use closes the stream after reading; with no stream the sniff is empty and only the
            // header checks can match.
            val sniff = stream?.use { readUpTo(it, 4096) } ?: ByteArray(0)
            // ISO-8859-1 maps every byte to one character, so binary data always decodes without
            // error.
            val textStart = String(sniff, Charsets.ISO_8859_1)

            // The first matching branch wins, so a playlist body served as text/html is still
            // reported as HLS, not WEBPAGE.
            when {
                // Playlists and manifests identify themselves no matter what
                // the server claims the content type is.
                textStart.contains("#EXTM3U") ->
                    Result(Type.HLS, "application/x-mpegURL", resolvedUrl)

                contentType.contains("mpegurl") ->
                    Result(Type.HLS, "application/x-mpegURL", resolvedUrl)

                contentType.contains("dash+xml") || textStart.contains("<MPD") ->
                    Result(Type.DASH, "application/dash+xml", resolvedUrl)

                // HTML content is reported as a webpage.
                textStart.contains("<html", ignoreCase = true) ||
                        contentType.contains("text/html") ->
                    Result(Type.WEBPAGE, resolvedUrl = resolvedUrl)

                // Direct media files.
                contentType.startsWith("video/") ||
                        contentType.contains("mp2t") ||
                        contentType.contains("octet-stream") ->
                    Result(Type.MEDIA, resolvedUrl = resolvedUrl)

                // MPEG-TS packets start with the 0x47 sync byte.
                sniff.isNotEmpty() && (sniff[0].toInt() and 0xFF) == 0x47 ->
                    Result(Type.MEDIA, resolvedUrl = resolvedUrl)

                else -> Result(Type.UNKNOWN, resolvedUrl = resolvedUrl)
            }
        } catch (_: Exception) {
            // Any failure while probing yields an unknown result.
            Result(Type.UNKNOWN)
        } finally {
            // Runs on success and on failure alike, releasing the connection once the result is
            // built.
            connection?.disconnect()
        }
    }

    /**
     * Reads 1024-byte chunks until the total reaches max or the stream ends. The last read can
     * overshoot: reads of 1000, 1024, 1024 and 1024 give 4072, which is below 4096, so one more
     * read can reach 5096.
     */
    private fun readUpTo(input: InputStream, max: Int): ByteArray {
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        var total = 0
        while (total < max) {
            // A read error is treated like end of stream, so the bytes gathered so far are still
            // returned.
            val n = try {
                input.read(buffer)
            } catch (_: Exception) {
                -1
            }
            // read returns -1 at end of stream; zero is also taken as finished so the loop cannot
            // spin.
            if (n <= 0) break
            out.write(buffer, 0, n)
            total += n
        }
        return out.toByteArray()
    }
}
