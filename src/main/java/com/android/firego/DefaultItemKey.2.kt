package com.android.firego

// Default per-item lambda for lazy list items: always yields null.
object DefaultItemKey : Function1<Any?, Void?> {
    /**
     * With a Void? return type, null is the only possible value.
     */
    override fun invoke(item: Any?): Void? = null
}
