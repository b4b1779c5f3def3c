/*
 * Maps a list index to its item's key; a bad index throws.
 */
package com.android.firego

class ItemKeyLookup<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any {
        return key(items[i])
    }
}
