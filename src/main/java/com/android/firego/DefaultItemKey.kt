package com.android.firego

// Default per-item lambda for lazy list items: always yields null.
object DefaultItemKey : (Any?) -> Any? {
    /**
     * Gives null for any item, including null, without reading it.
     */
    override fun invoke(item: Any?): Any? = null
}
