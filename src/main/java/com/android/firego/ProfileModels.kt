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
