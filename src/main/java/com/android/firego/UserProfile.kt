/*
 * Holds a user's profile parsed by Gson, where SerializedName maps the snake_case JSON keys onto
 * camelCase properties.
 */
package com.android.firego

import com.google.gson.annotations.SerializedName

data class UserProfile(
    val id: Int,
    val email: String,
    val name: String,
    @SerializedName("tv_active") val tvActive: Boolean,
    @SerializedName("tv_code") val tvCode: String,
    @SerializedName("max_devices") val maxDevices: Int,
    @SerializedName("tv_devices") val tvDevices: List<TvDevice>
)
