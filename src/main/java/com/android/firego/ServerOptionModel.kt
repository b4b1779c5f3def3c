/*
 * Pairs a server string with a url string as one immutable value.
 */
package com.android.firego

data class ServerOptionModel(
    val server: String,
    val url: String
)
