/*
 * Effect result whose dispose does nothing, for effects that need no cleanup.
 */
package com.android.firego

import androidx.compose.runtime.DisposableEffectResult

class NoopDisposable : DisposableEffectResult {

  override fun dispose() {}
}
