/*
 * Gson model of an update description; SerializedName maps the snake_case JSON keys onto these
 * properties.
 */
package com.android.firego

import com.google.gson.annotations.SerializedName

data class AppUpdateInfo(
    @SerializedName("version_code") val versionCode: Int,
    @SerializedName("version_name") val versionName: String,
    @SerializedName("apk_url") val apkUrl: String,
    @SerializedName("changelog") val changelog: String? = null,
    @SerializedName("force_update") val forceUpdate: Boolean = false
)
