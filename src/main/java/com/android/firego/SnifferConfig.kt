/*
 * Holds a twenty-second sniff timeout, a desktop browser user agent, and a check that judges from
 * a URL's ending whether it points straight at a video file.
 */
package com.android.firego

import java.util.Locale

object SnifferConfig {
    const val SNIFF_TIMEOUT_MS = 20_000L

    const val USER_AGENT =
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) " +
                "AppleWebKit/537.36 (KHTML, like Gecko) " +
                "Chrome/120.0.0.0 Safari/537.36"

    fun isDirectVideoUrl(url: String): Boolean {
        if (url.isBlank()) return false
        // Cutting the query first and lowercasing lets "clip.MP4?token=1" match ".mp4".
        val cleanUrl = url.substringBefore("?").lowercase(Locale.US)
        return cleanUrl.endsWith(".m3u8") ||
                cleanUrl.endsWith(".mp4") ||
                cleanUrl.endsWith(".mkv") ||
                cleanUrl.endsWith(".ts") ||
                cleanUrl.endsWith(".webm") ||
                url.contains(".m3u8?") ||
                url.contains(".mp4?")
    }
}
