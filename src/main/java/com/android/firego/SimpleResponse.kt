/*
 * Carries a success flag and an optional message that may be null.
 */
package com.android.firego

data class SimpleResponse(
    val success: Boolean,
    val message: String?
)
