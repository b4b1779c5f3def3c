/*
 * Resumes playback when a network comes back: each onAvailable posts to the main thread and, if
 * the player is stalled, marks it buffering and prepares it again.
 */
package com.android.firego

import android.net.ConnectivityManager
import android.net.Network
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class ConnectivityCallback(
  private val player: ExoPlayer,
  private val isBufferingState: MutableState<Boolean>
) : ConnectivityManager.NetworkCallback() {

  override fun onAvailable(network: Network) {
    // Network callbacks arrive off the main thread; the player must be touched on it
    Handler(Looper.getMainLooper()).post {
      // Restart only when idle or when play is wanted but not happening; a player that is already
      // playing is left alone.
      if (player.playbackState == Player.STATE_IDLE || (player.playWhenReady && !player.isPlaying)) {
        isBufferingState.value = true
        player.prepare()
        player.playWhenReady = true
      }
    }
  }
}
