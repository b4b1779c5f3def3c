package com.android.firego

/**
 * Currently selected local profile.
 */
object ActiveProfile {
    /**
     * Null means no profile is selected; adult filtering then treats it as non-kids.
     */
    var current: LocalProfile? = null
}
