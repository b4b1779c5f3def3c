/*
 * Retrofit interface of suspend calls to the single api.php endpoint, where the action query
 * parameter picks the operation. The auth calls POST string maps and return AuthResponse, while
 * the catalog calls use GET and return Gson-mapped models such as Section lists and ContentItem.
 * Callers must invoke them from a coroutine.
 */
package com.android.firego

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface FireGoApi {

    @POST("api.php?action=register")
    suspend fun register(@Body data: Map<String, String>): AuthResponse

    @POST("api.php?action=login")
    suspend fun login(@Body credentials: Map<String, String>): AuthResponse

    @POST("api.php?action=verify_code")
    suspend fun verifyCode(@Body data: Map<String, String>): AuthResponse

    @POST("api.php?action=recover_password")
    suspend fun recoverPassword(@Body data: Map<String, String>): AuthResponse

    @POST("api.php?action=reset_password")
    suspend fun resetPassword(@Body data: Map<String, String>): AuthResponse

    @GET("api.php?action=home")
    suspend fun getHome(): List<Section>

    /**
     * Retrofit appends id as a query parameter next to action.
     */
    @GET("api.php?action=details")
    suspend fun getDetails(@Query("id") id: Int): ContentItem

    @GET("api.php?action=tv_channels")
    suspend fun getTvChannels(): List<TvChannel>

    @GET("api.php?action=profile")
    suspend fun getProfile(): ProfileResponse

    /**
     * Unlike the auth calls, this body map carries Int values.
     */
    @POST("api.php?action=remove_device")
    suspend fun removeDevice(@Body data: Map<String, Int>): SimpleResponse

    @GET("api.php?action=search")
    suspend fun searchContent(@Query("query") query: String): List<ContentItem>

    @GET("api.php?action=category")
    suspend fun getCategoryContent(@Query("name") name: String): List<ContentItem>

    @GET("api.php?action=genres")
    suspend fun getGenres(): List<String>

    @GET("api.php?action=check_update")
    suspend fun checkUpdate(): AppUpdateInfo
}
