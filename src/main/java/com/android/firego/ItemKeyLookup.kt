package com.android.firego

class ItemKeyLookup<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : Function1<Int, Any> {
    /**
     * Returns the key of the item at this position, and the index must be in range.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
