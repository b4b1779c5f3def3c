/*
 * Handles a tap on a profile tile. In editing mode it passes the profile id to onEditProfile.
 * Otherwise, a profile with a PIN is written into pinTarget, and any other profile becomes active
 * at once.
 */
package com.android.firego

import android.content.Context
import androidx.compose.runtime.MutableState

class ProfileClickAction(
    private val onEditProfile: (String) -> Unit,
    private val p: LocalProfile,
    private val isEditing: MutableState<Boolean>,
    private val pinTarget: MutableState<LocalProfile?>,
    private val context: Context,
    private val onProfileConfirmed: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Editing mode is checked first, so a profile with a PIN goes to onEditProfile without
        // setting pinTarget.
        if (isEditing.value) {
            onEditProfile(p.id)
        } else if (p.hasPin()) {
            pinTarget.value = p
        } else {
            selectProfile(context, onProfileConfirmed, p)
        }
    }
}

/**
 * Makes the profile the active one and goes on.
 */
fun selectProfile(context: Context, onProfileConfirmed: () -> Unit, p: LocalProfile) {
    // The active profile id is stored before onProfileConfirmed is called.
    ProfileManager.setActiveProfile(context, p.id)
    onProfileConfirmed()
}
