/*
 * Play-click handler that finds the episode's position in the item's episodes and passes it to the
 * callback.
 */
package com.android.firego

internal class EpisodePlayClick(
    private val item: ContentItem,
    private val episode: Episode,
    private val onPlayClick: (ContentItem, Int) -> Unit
) : () -> Unit {

    override fun invoke() {
        val safeEpisodes = item.episodes.orEmpty()
        val episodeIndex = safeEpisodes.indexOf(episode)
        // indexOf gives -1 when the episode is absent or the list is null, so playback falls back
        // to index 0.
        onPlayClick(item, if (episodeIndex >= 0) episodeIndex else 0)
    }
}
