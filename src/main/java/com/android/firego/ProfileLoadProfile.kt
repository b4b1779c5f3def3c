package com.android.firego

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.loadProfile(
    onLogout: () -> Unit,
    isLoading: MutableState<Boolean>,
    profile: MutableState<UserProfile>
) {
    isLoading.value = true

    try {
        val res = RetrofitClient.api.getProfile()

        if (res.success) {
            profile.value = res.profile
        } else {
            onLogout()
        }
    } catch (e: CancellationException) {
        // Leaving the screen cancels the load; that is no reason to log out.
        throw e
    } catch (e: Exception) {
        // Any other thrown exception logs out, the same as an unsuccessful response. The finally
        // block always clears isLoading.
        onLogout()
    } finally {
        isLoading.value = false
    }
}
