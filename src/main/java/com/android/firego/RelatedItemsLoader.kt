/*
 * Publishes up to six randomly chosen related items from all cached home sections, filtered by
 * rating for the active profile.
 */
package com.android.firego

import androidx.compose.runtime.MutableState
import java.util.Locale

fun loadRelatedItems(
    activeProfile: LocalProfile?,
    contentId: Int,
    relatedItems: MutableState<List<ContentItem>>
) {
    val allItems = AppCache.homeSections.flatMap { it.items }
    val filteredRelatedItems = allItems.filter {
        it.id != contentId &&
        !listOf("series", "anime", "dorama").contains(it.type.lowercase(Locale.ROOT))
    }

    // An item listed in several sections is kept once, at its first occurrence.
    val finalItems = filteredRelatedItems.distinctBy { it.id }

    val filteredByRating = ContentRating.filterItems(finalItems, activeProfile)

    relatedItems.value = (
        filteredByRating.shuffled().take(6)
    )
}
