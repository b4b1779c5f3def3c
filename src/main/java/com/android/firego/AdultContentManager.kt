package com.android.firego

import android.content.Context

object AdultContentManager {

    private const val PREF = "f"
    private const val ENABLED_KEY = "adult_channels_enabled"
    private const val PIN_KEY = "adult_channels_pin"
    
    // Categorías que deben tratarse como de contenido para adultos
    private val ADULT_KEYWORDS = listOf("+18", "18+", "ADULT", "XXX", "PORN")

    /** Devuelve true if the channel is adults-only */
    fun isAdultChannel(channel: TvChannel): Boolean {
        // Substring match on the uppercased category, so "Adultos" or "xxx tv" also count as
        // adult.
        val cat = channel.category.uppercase()
        return ADULT_KEYWORDS.any { cat.contains(it) }
    }

    /**
     * Defaults to false: adult channels stay hidden until enabled.
     */
    fun isEnabled(c: Context): Boolean =
        c.getSharedPreferences(PREF, Context.MODE_PRIVATE)
            .getBoolean(ENABLED_KEY, false)

    fun setEnabled(c: Context, enabled: Boolean) =
        c.getSharedPreferences(PREF, Context.MODE_PRIVATE)
            .edit().putBoolean(ENABLED_KEY, enabled).apply()

    fun hasPin(c: Context): Boolean {
        val hash = c.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString(PIN_KEY, null)
        // An empty stored value counts as no PIN.
        return !hash.isNullOrEmpty()
    }

    fun setPin(c: Context, pin: String) =
        c.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit()
            .putString(PIN_KEY, ProfileManager.hashPin(pin)).apply()

    fun checkPin(c: Context, pin: String): Boolean {
        // With no PIN stored, every attempt fails.
        val stored = c.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString(PIN_KEY, null)
            ?: return false
        // Only hashes are stored and compared; the PIN text itself is never saved.
        return stored == ProfileManager.hashPin(pin)
    }

    fun clearPin(c: Context) =
        c.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().remove(PIN_KEY).apply()

    /**
     * Determines whether a channel should be visible for the given profile.
     * Kids profiles NEVER see adult channels, regardless of the global toggle.
     */
    fun isVisibleFor(
        channel: TvChannel,
        c: Context,
        profile: LocalProfile?
    ): Boolean {
        // Non-adult channels are visible to every profile, including a null one.
        if (!isAdultChannel(channel)) return true
        // Kids profile: hidden unconditionally
        if (profile?.isKids == true) return false
        // A null or non-kids profile follows the global toggle.
        return isEnabled(c)
    }
}
