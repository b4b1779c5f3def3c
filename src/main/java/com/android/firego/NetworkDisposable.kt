/*
 * Unregisters the connectivity callback when its Compose effect ends; a null manager is skipped,
 * and any exception from unregistering is swallowed.
 */
package com.android.firego

import android.net.ConnectivityManager
import androidx.compose.runtime.DisposableEffectResult

class NetworkDisposable(
  private val connectivityManager: ConnectivityManager?,
  private val callback: ConnectivityCallback
) : DisposableEffectResult {

  override fun dispose() {
    try {
      connectivityManager?.unregisterNetworkCallback(callback)
    } catch (e: Exception) {}
  }
}
