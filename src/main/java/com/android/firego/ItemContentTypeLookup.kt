package com.android.firego

class ItemContentTypeLookup<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : Function1<Int, Any?> {
    /**
     * Returns the content type of the item at this position, which may be null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
