/*
 * Authentication result: a success flag plus an optional token and message.
 */
package com.android.firego

data class AuthResponse(
    val success: Boolean,
    val token: String?,
    val message: String?
)
