/*
 * Draws the white full-screen toggle icon, choosing the enter or exit glyph from the flag given at
 * construction. Both glyphs are built at call time from SVG path strings on a 24-unit viewport.
 */
package com.android.firego

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.dp

class FullscreenToggleIcon(
  private val isFullscreen: Boolean
) {

  /**
   * Invoked like a function inside composition; the 24dp vector is drawn at 26dp.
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

/**
 * Parses the path data into nodes on every call; the 24f viewport matches the path coordinates.
 */
private fun cornersIcon(name: String, pathData: String): ImageVector =
  ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f)
    .addPath(PathParser().parsePathString(pathData).toNodes(), fill = SolidColor(Color.White))
    .build()

/** Four corners pointing out: enter full screen. */
fun getFullscreenIconVector(): ImageVector =
  cornersIcon("Fullscreen", "M7,14H5v5h5v-2H7V14z M5,10h2V7h3V5H5V10z M17,17h-3v2h5v-5h-2V17z M14,5v2h3v3h2V5H14z")

/** Four corners pointing in: leave full screen. */
fun getFullscreenExitIconVector(): ImageVector =
  cornersIcon("FullscreenExit", "M5,16h3v3h2v-5H5V16z M8,8H5v2h5V5H8V8z M14,19h2v-3h3v-2h-5V19z M16,8V5h-2v5h5V8H16z")
