package com.android.firego

import com.google.gson.annotations.SerializedName

/**
 * A TV linked to the account; removeDevice takes its id.
 */
data class TvDevice(
    val id: Int,
    val name: String,
    @SerializedName("last_seen") val lastSeen: String
)
