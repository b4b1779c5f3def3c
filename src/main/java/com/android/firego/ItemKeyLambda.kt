/*
 * Adapts a per-item key function into an index-based lookup over items.
 */
package com.android.firego

class ItemKeyLambda(private val key: (ContentItem) -> Any, private val items: List<ContentItem>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
