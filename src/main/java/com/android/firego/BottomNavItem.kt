/*
 * Defines the four bottom navigation destinations, each with a route string, a Spanish label and
 * an outlined and a filled icon.
 */
package com.android.firego

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.Search
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Sealed, so a when over the items is exhaustive. icon holds the outlined variant and iconSelected
 * the filled one.
 */
sealed class BottomNavItem(
    val route: String,
    val title: String,
    val icon: ImageVector,
    val iconSelected: ImageVector
) {
    object Home : BottomNavItem("home", "Inicio", Icons.Outlined.Home, Icons.Filled.Home)
    object Search : BottomNavItem("search", "Buscar", Icons.Outlined.Search, Icons.Filled.Search)
    object MyList : BottomNavItem("mylist", "Mi Lista", Icons.Outlined.FavoriteBorder, Icons.Filled.Favorite)
    /**
     * The only item with the same PlayArrow shape in both the outlined and filled icon.
     */
    object Tv : BottomNavItem("tv", "TV en Vivo", Icons.Outlined.PlayArrow, Icons.Filled.PlayArrow)
}
