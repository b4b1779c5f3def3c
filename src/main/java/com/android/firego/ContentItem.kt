/*
 * Gson model of one catalog title as the API returns it, with SerializedName mapping the
 * snake_case JSON keys to camelCase properties; episodes declares an empty-list default but its
 * type still admits null.
 */
package com.android.firego

import com.google.gson.annotations.SerializedName

data class ContentItem(
    val id: Int,
    val title: String,
    val description: String,
    @SerializedName("banner_url") val bannerUrl: String,
    @SerializedName("poster_url") val posterUrl: String,
    @SerializedName("logo_url") val logoUrl: String,
    val type: String,
    val categories: List<String>,
    val year: Int,
    val duration: String,
    @SerializedName("age_rating") val ageRating: String,
    val quality: String,
    @SerializedName("embed_url") val embedUrl: String,
    val cast: List<CastMember>,
    val episodes: List<Episode>? = emptyList()
)
