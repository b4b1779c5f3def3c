/*
 * Holds a title's display fields plus its playback progress for resuming.
 */
package com.android.firego

data class ContinueWatchingItem(
    val id: Int,
    val title: String,
    val type: String,
    val bannerUrl: String,
    val posterUrl: String,
    val ageRating: String,
    val progress: Float
)
