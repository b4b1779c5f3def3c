package com.android.firego

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    private val client = OkHttpClient.Builder()
        .addInterceptor(AuthInterceptor())
        .build()

    /**
     * Built on first use; every call goes through AuthInterceptor.
     */
    val api: FireGoApi by lazy {
        // Retrofit requires a base URL ending in "/". The firego.baseUrl setting points it elsewhere.
        Retrofit.Builder()
            .baseUrl(System.getProperty("firego.baseUrl", "https://app-backend.example/movilapp/"))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(FireGoApi::class.java)
    }
}
