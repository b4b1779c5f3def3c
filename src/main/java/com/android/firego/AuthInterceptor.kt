/*
 * OkHttp interceptor that copies each request. It adds a Bearer Authorization header when
 * GlobalToken.currentToken is non-empty and otherwise sends the request unchanged. The token is
 * read on every request, so a later change applies.
 */
package com.android.firego

import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val token = GlobalToken.currentToken

        val newRequest = originalRequest.newBuilder().apply {
            // Solo añadimos el Header si realmente tenemos un token guardado
            if (token.isNotEmpty()) {
                addHeader("Authorization", "Bearer $token")
            }
        }.build()

        return chain.proceed(newRequest)
    }
}
