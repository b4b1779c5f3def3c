package com.android.firego

/**
 * A live TV channel from the tv_channels call; [category] decides whether it is adult content.
 */
data class TvChannel(
    val id: Int,
    val name: String,
    val category: String,
    val url: String
)
