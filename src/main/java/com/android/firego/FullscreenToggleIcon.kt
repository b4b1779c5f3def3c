package com.android.firego

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class FullscreenToggleIcon(
  private val isFullscreen: Boolean
) {

  /**
   * Shows the exit icon while fullscreen and the enter icon otherwise. The flag is fixed at
   * construction, so a change needs a new instance.
   */
  @Composable
  operator fun invoke() {
    Icon(
      imageVector = if (isFullscreen) getFullscreenExitIconVector() else getFullscreenIconVector(),
      contentDescription = "Pantalla Completa",
      modifier = Modifier.size(26.dp),
      tint = Color.White
    )
  }
}
