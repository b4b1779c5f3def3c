/*
 * Mirrors a page's full-screen request into a Compose state: the custom view is stored on show and
 * cleared to null on hide.
 */
package com.android.firego

import android.view.View
import android.webkit.WebChromeClient
import androidx.compose.runtime.MutableState

class FullscreenChromeClient(
  private val customViewState: MutableState<View?>
) : WebChromeClient() {

  override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
    customViewState.value = view
  }

  override fun onHideCustomView() {
    customViewState.value = null
  }
}
