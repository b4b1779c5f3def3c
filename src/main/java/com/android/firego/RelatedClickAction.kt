/*
 * Click callback that passes the related item's id and type to onContentClick.
 */
package com.android.firego

class RelatedClickAction(private val onContentClick: (Int, String) -> Unit, private val rel: ContentItem) : () -> Unit {
    override fun invoke() {
        onContentClick(rel.id, rel.type)
    }
}
