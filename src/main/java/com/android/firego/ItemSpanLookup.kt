/*
 * Turns a span function that works on items into the index-based form a lazy grid asks for, by
 * looking up each index in the given list.
 */
package com.android.firego

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ItemSpanLookup(
    private val span: (LazyGridItemSpanScope, Any) -> GridItemSpan,
    private val items: List<Any>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, i: Int): GridItemSpan {
        // If the index falls outside the list, this throws.
        return span(scope, items[i])
    }
}
