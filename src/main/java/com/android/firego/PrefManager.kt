/*
 * Keeps app state in SharedPreferences. The user name, auth token, Telegram-modal flag, saved-id
 * set, continue-watching list and ProfileManager's profile data all share the file "f", while
 * playback positions live in "playback_prefs". Each call opens the preferences afresh and writes
 * with apply, so later reads in the process see the value at once. The continue-watching list is a
 * JSON array string that is read whole, rebuilt and written back whole on each change.
 */
package com.android.firego

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

object PrefManager {
    fun saveUser(context: Context, user: String) {
        context.getSharedPreferences("f", Context.MODE_PRIVATE).edit().putString("e", user).apply()
    }

    fun getUser(context: Context): String {
        val p = context.getSharedPreferences("f", Context.MODE_PRIVATE)
        // Falls back to "Usuario" when no name was saved; ProfileManager.ensureDefaultProfile
        // names its first profile with this value.
        return p.getString("e", "Usuario") ?: "Usuario"
    }

    fun saveToken(context: Context, token: String) {
        context.getSharedPreferences("f", Context.MODE_PRIVATE).edit().putString("auth_token", token).apply()
    }

    fun getToken(context: Context): String {
        val p = context.getSharedPreferences("f", Context.MODE_PRIVATE)
        return p.getString("auth_token", "") ?: ""
    }

    fun setTelegramModalHidden(context: Context, hidden: Boolean) {
        context.getSharedPreferences("f", Context.MODE_PRIVATE).edit().putBoolean("hide_tg_modal", hidden).apply()
    }

    fun isTelegramModalHidden(context: Context): Boolean {
        return context.getSharedPreferences("f", Context.MODE_PRIVATE).getBoolean("hide_tg_modal", false)
    }

    /**
     * Flips membership of id in the "m" string set and returns true when it was added, false when
     * removed; ids are kept as decimal strings, so 42 is stored as "42".
     */
    fun toggleMyList(context: Context, id: Int): Boolean {
        val p = context.getSharedPreferences("f", Context.MODE_PRIVATE)
        // The set returned by getStringSet must not be changed in place, so it is copied before
        // editing.
        val s = (p.getStringSet("m", mutableSetOf()) ?: mutableSetOf()).toMutableSet()
        val add = if (s.contains(id.toString())) {
            s.remove(id.toString())
            false
        } else {
            s.add(id.toString())
            true
        }
        p.edit().putStringSet("m", s).apply()
        return add
    }

    fun isInMyList(context: Context, id: Int): Boolean {
        return context.getSharedPreferences("f", Context.MODE_PRIVATE).getStringSet("m", setOf())?.contains(id.toString()) == true
    }

    fun getMyList(context: Context): List<Int> {
        val p = context.getSharedPreferences("f", Context.MODE_PRIVATE)
        val s = p.getStringSet("m", setOf()) ?: setOf()
        // Order follows the stored set, not insertion order, and any entry that doesn't parse as
        // an Int is dropped.
        return s.mapNotNull { it.toIntOrNull() }
    }

    /**
     * Stores pos under key and dur under key plus "_dur", e.g. "ep1" and "ep1_dur"; both getters
     * below return 0 when nothing was saved.
     */
    fun savePlaybackPosition(context: Context, key: String, pos: Long, dur: Long = 0) {
        context.getSharedPreferences("playback_prefs", Context.MODE_PRIVATE)
            .edit()
            .putLong(key, pos)
            .putLong("${key}_dur", dur)
            .apply()
    }

    fun getPlaybackPosition(context: Context, key: String): Long {
        return context.getSharedPreferences("playback_prefs", Context.MODE_PRIVATE).getLong(key, 0)
    }

    fun getPlaybackDuration(context: Context, key: String): Long {
        return context.getSharedPreferences("playback_prefs", Context.MODE_PRIVATE).getLong("${key}_dur", 0)
    }

    fun logout(context: Context) {
        // Clears every key in "f", which also removes the continue-watching list and the profile
        // list and active profile id written by ProfileManager, but leaves "playback_prefs"
        // untouched.
        context.getSharedPreferences("f", Context.MODE_PRIVATE).edit().clear().apply()
    }

    // --- Continue Watching ---

    private const val CW_KEY = "continue_watching_v1"
    private const val CW_MAX = 15

    fun saveContinueWatching(
        context: Context,
        id: Int,
        title: String,
        type: String,
        bannerUrl: String,
        posterUrl: String,
        ageRating: String,
        progress: Float
    ) {
        // Calls with id -1 are ignored and leave the list unchanged.
        if (id == -1) return
        val p = context.getSharedPreferences("f", Context.MODE_PRIVATE)
        val arr = JSONArray(p.getString(CW_KEY, "[]") ?: "[]")
        val newArr = JSONArray()

        // Insert/update entry at top
        val entry = JSONObject().apply {
            put("id", id)
            put("title", title)
            put("type", type)
            put("banner", bannerUrl)
            put("poster", posterUrl)
            put("age", ageRating)
            // Progress is clamped to 0..1, so 1.3 is stored as 1.0 and -0.2 as 0.0.
            put("progress", progress.coerceIn(0f, 1f))
        }
        newArr.put(entry)

        // Append rest (skip old entry with same id)
        for (i in 0 until arr.length()) {
            val obj = arr.getJSONObject(i)
            // Drops any older entry with the same id, so re-saving an item moves it to the front
            // instead of duplicating it; the rest keep their order.
            if (obj.optInt("id") != id) newArr.put(obj)
        }

        // Cap at CW_MAX
        val trimmed = JSONArray()
        // With 15 stored items and a new id, 16 entries are built and the last, oldest one is cut;
        // re-saving an id already present stays at 15.
        for (i in 0 until minOf(newArr.length(), CW_MAX)) trimmed.put(newArr.getJSONObject(i))

        p.edit().putString(CW_KEY, trimmed.toString()).apply()
    }

    fun removeContinueWatching(context: Context, id: Int) {
        val p = context.getSharedPreferences("f", Context.MODE_PRIVATE)
        val arr = JSONArray(p.getString(CW_KEY, "[]") ?: "[]")
        val newArr = JSONArray()
        for (i in 0 until arr.length()) {
            val obj = arr.getJSONObject(i)
            if (obj.optInt("id") != id) newArr.put(obj)
        }
        p.edit().putString(CW_KEY, newArr.toString()).apply()
    }

    fun getContinueWatchingList(context: Context): List<ContinueWatchingItem> {
        val p = context.getSharedPreferences("f", Context.MODE_PRIVATE)
        val arr = JSONArray(p.getString(CW_KEY, "[]") ?: "[]")
        val result = mutableListOf<ContinueWatchingItem>()
        for (i in 0 until arr.length()) {
            val obj = arr.getJSONObject(i)
            // Missing fields fall back to id 0, empty strings, type "movie", age "15+" and
            // progress 0.
            result.add(
                ContinueWatchingItem(
                    id = obj.optInt("id"),
                    title = obj.optString("title"),
                    type = obj.optString("type", "movie"),
                    bannerUrl = obj.optString("banner"),
                    posterUrl = obj.optString("poster"),
                    ageRating = obj.optString("age", "15+"),
                    progress = obj.optDouble("progress", 0.0).toFloat()
                )
            )
        }
        return result
    }
}
