/*
 * Key function that ignores its item and always returns null.
 */
package com.android.firego

private object EpisodeItemsDefaultKey : (Any) -> Nothing? {
    override fun invoke(item: Any) = null
}
