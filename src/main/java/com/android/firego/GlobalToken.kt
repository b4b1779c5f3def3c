package com.android.firego

/**
 * The session token that AuthInterceptor sends; empty when signed out.
 */
object GlobalToken {
    @JvmField
    var currentToken: String = ""

    fun setCurrentToken(token: String) {
        currentToken = token
    }
}
