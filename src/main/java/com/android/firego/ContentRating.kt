/*
 * Turns free-form age-rating text into a numeric minimum age and uses it to hide content from kids
 * profiles. isAllowed compares levelOf with the maxAge that KidsRatingLevels holds at the
 * profile's kidsLevelIndex, and filterItems and filterSections apply that test to lists. A null or
 * non-kids profile gets the input back unchanged.
 */
package com.android.firego

object ContentRating {
    fun levelOf(raw: String?): Int {
        if (raw.isNullOrBlank()) return 15
        val u = raw.uppercase().trim()
        // The first run of digits decides, so "16+" gives 16.
        Regex("\\d+").find(u)?.let { return it.value.toIntOrNull() ?: 15 }
        return when {
            u.contains("TV-MA") || u.contains("NC-17") -> 18
            u.contains("TV-14") -> 14
            u.contains("TV-Y7") -> 7
            u.contains("TV-PG") || u.contains("PG") -> 7
            u.contains("TV-Y") || u.contains("TV-G") || u == "G" || u == "AL" || u == "TP" || u == "A" -> 0
            u == "R" -> 17
            u == "X" || u == "S" || u == "C" -> 18
            else -> 15 
        }
    }

    fun isAllowed(ageRating: String?, profile: LocalProfile?): Boolean {
        if (profile == null) return true
        if (!profile.isKids) return true
        // An index outside KidsRatingLevels falls back to 0, which lets only level-0 ratings
        // through.
        val maxLevel = KidsRatingLevels.getOrNull(profile.kidsLevelIndex)?.maxAge ?: 0
        return levelOf(ageRating) <= maxLevel
    }

    fun filterItems(items: List<ContentItem>, profile: LocalProfile?): List<ContentItem> {
        if (profile == null) return items
        if (!profile.isKids) return items
        return items.filter { isAllowed(it.ageRating, profile) }
    }

    fun filterSections(sections: List<Section>, profile: LocalProfile?): List<Section> {
        if (profile == null) return sections
        if (!profile.isKids) return sections
        return sections.map { it.copy(items = filterItems(it.items, profile)) }
    }
}
