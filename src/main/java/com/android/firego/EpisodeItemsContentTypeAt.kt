/*
 * Turns a content-type function that works on items into a lookup by index over a fixed list, so
 * an index outside the list throws.
 */
package com.android.firego

private class EpisodeItemsContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
