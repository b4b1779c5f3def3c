/*
 * Two shared header helpers: a white back arrow that flips in right-to-left layouts, and the
 * status-bar height read from the window insets.
 */
package com.android.firego

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.statusBars
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

@Composable
fun BackIcon() {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Atrás", tint = Color.White)
}

/**
 * Height of the status bar, so a floating header starts below it.
 */
val safeStatusBarPadding: Dp
    /**
     * A composable getter, so it can be read only during composition and follows the current
     * window's insets.
     */
    @Composable get() = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
