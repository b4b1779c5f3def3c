/*
 * Holds one titled section with an id and its list of content items.
 */
package com.android.firego

data class Section(
    val id: Int,
    val title: String,
    val items: List<ContentItem>
)
