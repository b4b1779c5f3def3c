/*
 * Turns a key function that works on items into a lookup by index, so an index outside the list
 * throws.
 */
package com.android.firego

private class EpisodeItemsKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
