/*
 * Keeps home sections, genres, scroll position and search state in process-wide mutable fields
 * that live in memory only.
 */
package com.android.firego

object AppCache {
    // Home scroll state
    var homeSections: List<Section> = emptyList()
    var homeGenres: List<String> = emptyList()
    var homeScrollIndex: Int = 0
    var homeScrollOffset: Int = 0

    // Search state
    var searchQuery: String = ""
    var searchResults: List<ContentItem> = emptyList()
}
