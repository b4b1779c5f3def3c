package com.android.firego

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ItemSpanLookup(
    private val span: (LazyGridItemSpanScope, Any) -> GridItemSpan,
    private val items: List<Any>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * Here the parameter span is the grid scope, while this.span is the stored lambda it is passed
     * to.
     */
    override fun invoke(span: LazyGridItemSpanScope, i: Int): GridItemSpan {
        return this.span(span, items[i])
    }
}
