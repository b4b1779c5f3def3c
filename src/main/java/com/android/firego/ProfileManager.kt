/*
 * Stores device-local profiles as a JSON array string in the "f" preferences file that PrefManager
 * also uses, plus the id of the session's chosen profile. Every change reads the whole list with
 * getProfiles, edits it in memory and writes it back with saveProfiles. The active profile is held
 * both as a stored id and in ActiveProfile.current, which setActiveProfile, clearActiveProfile and
 * getActiveProfile keep in step. PINs are kept only as SHA-256 hex digests.
 */
package com.android.firego

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import java.security.MessageDigest
import java.util.UUID

object ProfileManager {

    private const val PREF = "f"
    private const val PROFILES_KEY = "profiles_v1"
    private const val ACTIVE_PROFILE_KEY = "active_profile_id"
    const val MAX_PROFILES = 5

    // ── Persistencia ─────────────────────────────────────────────────────────

    fun getProfiles(context: Context): List<LocalProfile> {
        val raw = context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
            .getString(PROFILES_KEY, null) ?: return emptyList()
        // Any parse failure, including an entry without "id", makes the whole result empty rather
        // than partial.
        return try {
            val arr = JSONArray(raw)
            (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                // Absent fields default to name "Perfil", avatar 1, not kids and level 3; pin is
                // null when missing or JSON null.
                LocalProfile(
                    id             = o.getString("id"),
                    name           = o.optString("name", "Perfil"),
                    avatarIndex    = o.optInt("avatar", 1),
                    isKids         = o.optBoolean("kids", false),
                    kidsLevelIndex = o.optInt("kidsLevel", 3),
                    pinHash        = if (o.has("pin") && !o.isNull("pin")) o.optString("pin") else null
                )
            }
        } catch (e: Exception) { emptyList() }
    }

    private fun saveProfiles(context: Context, profiles: List<LocalProfile>) {
        val arr = JSONArray()
        profiles.forEach { p ->
            arr.put(JSONObject().apply {
                put("id", p.id)
                put("name", p.name)
                put("avatar", p.avatarIndex)
                put("kids", p.isKids)
                put("kidsLevel", p.kidsLevelIndex)
                // A null hash leaves out the "pin" key, which getProfiles reads back as null.
                if (p.pinHash != null) put("pin", p.pinHash)
            })
        }
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
            .edit().putString(PROFILES_KEY, arr.toString()).apply()
    }

    fun addProfile(context: Context, profile: LocalProfile) {
        saveProfiles(context, getProfiles(context) + profile)
    }

    fun updateProfile(context: Context, profile: LocalProfile) {
        val list = getProfiles(context).toMutableList()
        val idx = list.indexOfFirst { it.id == profile.id }
        // Replaces only the first profile with a matching id; an unknown id saves nothing.
        if (idx != -1) { list[idx] = profile; saveProfiles(context, list) }
        // The in-memory active profile is refreshed by id even when the stored list had no match.
        if (ActiveProfile.current?.id == profile.id) ActiveProfile.current = profile
    }

    fun deleteProfile(context: Context, profileId: String) {
        saveProfiles(context, getProfiles(context).filter { it.id != profileId })
        // If the deleted profile was active, both the stored id and ActiveProfile.current are
        // cleared.
        if (getActiveProfileId(context) == profileId) clearActiveProfile(context)
    }

    /**
     * Retorna la lista local de perfiles.
     * Si está vacía, crea un perfil por defecto.
     */
    fun ensureDefaultProfile(context: Context): List<LocalProfile> {
        val existing = getProfiles(context)
        // Because getProfiles also returns empty on unreadable data, such data is replaced by one
        // default profile.
        if (existing.isNotEmpty()) return existing

        // Named with PrefManager.getUser, so "Usuario" if no name is stored; it is not kids and
        // has no PIN.
        val default = LocalProfile(
            id             = UUID.randomUUID().toString(),
            name           = PrefManager.getUser(context),
            avatarIndex    = 1
        )
        saveProfiles(context, listOf(default))
        return listOf(default)
    }

    // ── Perfil activo de sesión ──────────────────────────────────────────────

    fun getActiveProfileId(context: Context): String? =
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString(ACTIVE_PROFILE_KEY, null)

    fun setActiveProfile(context: Context, profileId: String) {
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
            .edit().putString(ACTIVE_PROFILE_KEY, profileId).apply()
        // The id is stored even when no profile matches it, in which case current becomes null.
        ActiveProfile.current = getProfiles(context).find { it.id == profileId }
    }

    fun clearActiveProfile(context: Context) {
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
            .edit().remove(ACTIVE_PROFILE_KEY).apply()
        ActiveProfile.current = null
    }

    fun getActiveProfile(context: Context): LocalProfile? {
        val id = getActiveProfileId(context) ?: return null
        val profile = getProfiles(context).find { it.id == id }
        // Reloads from storage and overwrites ActiveProfile.current, with null for a stale id.
        ActiveProfile.current = profile
        return profile
    }

    // ── PIN ──────────────────────────────────────────────────────────────────

    fun hashPin(pin: String): String {
        // Hashes the UTF-8 bytes; each of the 32 digest bytes becomes two lowercase hex digits,
        // giving 64 characters.
        val bytes = MessageDigest.getInstance("SHA-256").digest(pin.toByteArray())
        return bytes.joinToString("") { "%02x".format(it) }
    }

    /**
     * A profile without a PIN never matches, since hashPin never returns null.
     */
    fun checkPin(profile: LocalProfile, pin: String): Boolean =
        profile.pinHash == hashPin(pin)

    // ── Limpieza ─────────────────────────────────────────────────────────────

    fun clearAll(context: Context) {
        // Removes only the profile keys; token, user name and the other PrefManager entries in "f"
        // stay.
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
            .edit().remove(PROFILES_KEY).remove(ACTIVE_PROFILE_KEY).apply()
        ActiveProfile.current = null
    }
}
