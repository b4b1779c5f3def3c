/*
 * Keeps the buffering flag in step with the player's state and retries after errors. Each error
 * increments the attempt count and schedules prepare plus play after a growing delay; reaching
 * READY resets the count to zero.
 */
package com.android.firego

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MobileVideoPlayerListener(
  private val isBufferingState: MutableState<Boolean>,
  private val retryAttemptState: MutableState<Int>,
  private val coroutineScope: CoroutineScope,
  private val exoPlayerState: MutableState<ExoPlayer?>
) : Player.Listener {

  override fun onPlaybackStateChanged(state: Int) {
    isBufferingState.value = state == Player.STATE_BUFFERING
    if (state == Player.STATE_READY) retryAttemptState.value = 0
  }

  override fun onPlayerError(error: PlaybackException) {
    isBufferingState.value = true
    // Linear backoff: 2s per attempt, capped at 20s
    val delayTime = (retryAttemptState.value + 1) * 2000L
    val nextDelay = delayTime.coerceAtMost(20000L)
    
    retryAttemptState.value = retryAttemptState.value + 1
    coroutineScope.launch {
      delay(nextDelay)
      // The state is read only after the delay, so a player that was swapped or cleared in the
      // meantime is the one used or skipped.
      exoPlayerState.value?.prepare()
      exoPlayerState.value?.playWhenReady = true
    }
  }
}
