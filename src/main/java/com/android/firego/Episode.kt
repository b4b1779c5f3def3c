/*
 * One episode record whose stream sources, urls and url, are both nullable.
 */
package com.android.firego

data class Episode(
    val s: Int,
    val ep: Int,
    val title: String,
    val img: String,
    val urls: List<ServerOptionModel>? = emptyList(),
    val url: String? = ""
)
