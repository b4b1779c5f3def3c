/*
 * One cast entry, made of a name and an image string.
 */
package com.android.firego

data class CastMember(
    val name: String,
    val image: String
)
