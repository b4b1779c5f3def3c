package com.android.firego

/**
 * Niveles de valoración disponibles en el perfil KIDS.
 */
val KidsRatingLevels = listOf(
    KidsRatingLevel("Pequeños",         "Solo contenido para todo público (AL, G, TV-Y)", maxAge = 0),
    KidsRatingLevel("Niños",            "Hasta PG / TV-Y7 (7+)",                          maxAge = 7),
    KidsRatingLevel("Preadolescentes",  "Hasta PG-13 / TV-14 (13+)",                      maxAge = 13),
    KidsRatingLevel("Adolescentes",     "Hasta TV-16 (16+)",                               maxAge = 16)
)

/**
 * One entry of [KidsRatingLevels]: a kids profile sees ratings up to [maxAge].
 */
data class KidsRatingLevel(val name: String, val description: String, val maxAge: Int)

/**
 * A profile kept on this device only (see ProfileManager). [pinHash] is ProfileManager.hashPin of
 * the PIN, or null for none; [kidsLevelIndex] indexes [KidsRatingLevels].
 */
data class LocalProfile(
    val id: String,
    val name: String,
    val avatarIndex: Int = 1,
    val isKids: Boolean = false,
    val kidsLevelIndex: Int = 3,
    val pinHash: String? = null
) {
    fun hasPin(): Boolean = pinHash != null
}
