/*
 * Pairs a success flag with a UserProfile in one response value.
 */
package com.android.firego

data class ProfileResponse(val success: Boolean, val profile: UserProfile)
