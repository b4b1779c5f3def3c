/*
 * Key function that gives every item a null key, whatever the item is.
 */
package com.android.firego

object NoItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
