package com.android.firego

object DefaultItemKey : (Any?) -> Any? {
    /**
     * Gives null for any item, including null, without reading it.
     */
    override fun invoke(item: Any?): Any? = null
}
