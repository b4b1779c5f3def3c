/*
 * Adapts a per-item content-type function into an index-based lookup over items.
 */
package com.android.firego

class ItemContentTypeLambda(private val contentType: (ContentItem) -> Any?, private val items: List<ContentItem>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
