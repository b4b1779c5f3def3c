/*
 * Releases the shared ExoPlayer when the Compose effect that owns it is disposed; a null player is
 * skipped.
 */
package com.android.firego

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

class ExoPlayerDisposable(
  private val exoPlayerState: MutableState<ExoPlayer?>
) : DisposableEffectResult {

  override fun dispose() {
    exoPlayerState.value?.release()
  }
}
