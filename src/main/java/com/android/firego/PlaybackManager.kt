/*
 * Holds the one shared record of what is playing, so the player and the resume row can read the
 * same title, URL, type and artwork. playMovie or playSeries must run first to fill the fields
 * from a ContentItem. For a series, updateSeriesInfo works out currentTitle and currentUrl from
 * the selected episode, and nextEpisode moves that selection forward. syncContinueWatching then
 * reads these fields to store progress.
 */
package com.android.firego

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

object PlaybackManager {
    var currentItemId: Int = -1
    var currentTitle: String = ""
    var currentUrl: String = ""
    var currentAgeRating: String = "15+"
    
    // CAMPOS PARA LAS ETIQUETAS Y DETALLES
    var currentType: String = "movie"
    var currentBannerUrl: String = ""
    var currentPosterUrl: String = ""

    var seriesTitle: String = ""
    var seriesEpisodes: List<Episode> = emptyList()
    var currentEpisodeIndex: Int = -1
    var fallbackUrl: String = ""

    fun playMovie(item: ContentItem) {
        currentItemId = item.id
        currentTitle = item.title
        currentUrl = item.embedUrl
        currentAgeRating = item.ageRating
        currentType = "movie"
        currentBannerUrl = item.bannerUrl // Guarda el banner
        currentPosterUrl = item.posterUrl // Guarda el poster
        seriesEpisodes = emptyList()
        currentEpisodeIndex = -1
    }

    /**
     * startIndex must be -1, which means the series itself, or a valid index into the episode
     * list, because updateSeriesInfo indexes the list without a bounds check.
     */
    fun playSeries(item: ContentItem, startIndex: Int){
        currentItemId = item.id
        seriesTitle = item.title
        currentAgeRating = item.ageRating
        currentType = "series"
        currentBannerUrl = item.bannerUrl
        currentPosterUrl = item.posterUrl
        seriesEpisodes = item.episodes ?: emptyList()
        currentEpisodeIndex = startIndex
        fallbackUrl = item.embedUrl
        updateSeriesInfo()
    }

    fun hasNextEpisode(): Boolean {
        // With 3 episodes, index 1 gives 2 < 3, so true, and index 2 gives false; -1 always means
        // there is no next episode.
        return currentEpisodeIndex != -1 && currentEpisodeIndex + 1 < seriesEpisodes.size
    }

    fun nextEpisode() {
        if (hasNextEpisode()) {
            currentEpisodeIndex++
            updateSeriesInfo()
        }
    }

    private fun updateSeriesInfo() {
        // If no episode is selected or there are none, the series title and the item's own
        // embedUrl are used.
        if (currentEpisodeIndex == -1 || seriesEpisodes.isEmpty()) {
            currentTitle = seriesTitle; currentUrl = fallbackUrl
            return
        }
        val ep = seriesEpisodes[currentEpisodeIndex]
        // Season 1, episode 3 of "Dark" gives "Dark - T1:E3".
        currentTitle = "$seriesTitle - T${ep.s}:E${ep.ep}"

        // With several server links, currentUrl holds a JSON array text of {server, url} objects
        // instead of a plain URL, so readers must handle both forms.
        if (!ep.urls.isNullOrEmpty()) {
            val jsonArray = JSONArray()
            ep.urls.forEach { link ->
                val obj = JSONObject(); obj.put("server", link.server); obj.put("url", link.url)
                jsonArray.put(obj)
            }
            currentUrl = jsonArray.toString()
        } else {
            // An episode with no links and no url falls back to the series embedUrl.
            currentUrl = ep.url ?: fallbackUrl
        }
    }
}

/**
 * Puts the item that is playing at the front of the resume row, with how far it got.
 */
fun syncContinueWatching(context: Context, title: String, position: Long, duration: Long) {
    // The progress fraction is position over duration, so 30000 of 120000 ms gives 0.25. A
    // duration of 0 or less stores 0 instead of the NaN or Infinity that the division would give.
    PrefManager.saveContinueWatching(
        context, PlaybackManager.currentItemId, title, PlaybackManager.currentType,
        PlaybackManager.currentBannerUrl, PlaybackManager.currentPosterUrl, PlaybackManager.currentAgeRating,
        if (duration > 0) position.toFloat() / duration else 0f
    )
}
