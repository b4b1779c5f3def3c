package com.android.firego

/**
 * Maps a grid index to the key of items[i]; an out-of-range index throws.
 */
class ItemKeyLookup(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any {
        return key(items[i])
    }
}
