/*
 * Defines a fixed dark palette with a black background, dark grey surfaces, white primary and blue
 * accent. FireGoTheme passes it to MaterialTheme, so composables inside read these colours.
 */
package com.android.firego

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val AppleDarkBackground = Color(0xFF000000)
val AppleSurface = Color(0xFF1C1C1E)
val AppleSurfaceVariant = Color(0xFF2C2C2E)
val AppleAccent = Color(0xFF0A84FF)
val TextPrimary = Color(0xFFFFFFFF)

/**
 * Roles not set here keep darkColorScheme's defaults.
 */
private val FireGoColorScheme = darkColorScheme(
    primary = TextPrimary,
    secondary = AppleAccent,
    background = AppleDarkBackground,
    surface = AppleSurface,
    surfaceVariant = AppleSurfaceVariant,
)

@Composable
fun FireGoTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = FireGoColorScheme,
        content = content,
    )
}
