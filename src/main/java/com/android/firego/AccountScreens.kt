/*
 * Shows the account and TV-device screens from one profile loader, rememberUser, which keeps the
 * profile and a loading flag in remembered states and refills them from an effect keyed on a
 * reload counter. The account screen waits behind a spinner until a real profile replaces the
 * NoUser placeholder. The device screen draws at once from whatever profile it holds. Removing a
 * device calls the API, shows the returned message and bumps the counter so the profile loads
 * again.
 */
package com.android.firego

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * Placeholder checked with ===, so only this exact instance means not loaded; a fetched profile
 * with the same field values still counts as loaded.
 */
private val NoUser = UserProfile(0, "", "", false, "", 0, emptyList())

/** Loads the signed-in user (again whenever [reload] changes); a refused load signs out. */
@Composable
private fun rememberUser(onLogout: () -> Unit, reload: Int = 0): Pair<MutableState<Boolean>, MutableState<UserProfile>> {
    val isLoading = remember { mutableStateOf(true) }
    val profile = remember { mutableStateOf(NoUser) }
    // Keyed on reload, so each change of the counter reruns the load into the same two states
    // instead of creating new ones.
    LaunchedEffect(reload) {
        loadProfile(onLogout, isLoading, profile)
        // Runs only when the load replaced the placeholder, so premium status is pushed from a
        // real profile's tvActive and never from the placeholder.
        if (profile.value !== NoUser) AdManager.updatePremiumStatus(profile.value.tvActive)
    }
    return isLoading to profile
}

@Composable
fun AccountScreen(onLogout: () -> Unit, onManageAccount: () -> Unit, onManageProfiles: () -> Unit) {
    val context = LocalContext.current
    val (isLoading, profile) = rememberUser(onLogout)
    // Both checks are needed: the spinner also stays up when loading has stopped but the profile
    // is still the placeholder.
    if (isLoading.value || profile.value === NoUser) {
        Box(Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = Color(0xFFE50914)) }
        return
    }
    val user = profile.value
    LazyColumn(Modifier.fillMaxSize().background(Color.Black).padding(horizontal = 16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        item { with(ProfileHeaderItem(user)) { Content() } }
        item { ProfileManageAccountItem(user, onManageAccount) }
        item { with(ManageProfilesItem(onManageProfiles)) { Content() } }
        item { AdultChannelsItem(context) }
        item { ProfileChannelItem(context) }
        item { ProfileGroupItem(context) }
        item { ProfileLogoutItem(onLogout) }
    }
}

/** The TVs linked to the account, each removable. */
@Composable
fun ManageAccountScreen(onLogout: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Incremented after each removal; rememberUser uses it as its effect key, which makes it fetch
    // the profile again.
    var reload by remember { mutableIntStateOf(0) }
    var message by remember { mutableStateOf<String?>(null) }
    val (isLoading, profile) = rememberUser(onLogout, reload)
    val user = profile.value
    LazyColumn(Modifier.fillMaxSize().background(Color.Black).padding(16.dp)) {
        item {
            Text("Dispositivos de TV (${user.tvDevices.size}/${user.maxDevices})", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            message?.let { Text(it, color = Color(0xFF30D158), modifier = Modifier.padding(vertical = 8.dp)) }
            // Shown under the header during every load, including the reload after a removal.
            if (isLoading.value) CircularProgressIndicator(color = Color(0xFFE50914))
        }
        items(user.tvDevices, key = { it.id }) { device ->
            Row(Modifier.fillMaxWidth().padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("${device.name} · ${device.lastSeen}", color = Color.LightGray, modifier = Modifier.weight(1f))
                TextButton(onClick = {
                    scope.launch {
                        // Any exception becomes the same network-error text; otherwise the
                        // server's message is shown until the next removal.
                        message = try { RetrofitClient.api.removeDevice(mapOf("device_id" to device.id)).message } catch (e: Exception) { "Error de red" }
                        // Reloads whether or not the removal succeeded, so the rows and the count
                        // are fetched fresh either way.
                        reload++
                    }
                }) { Text("Eliminar", color = Color(0xFFE50914)) }
            }
        }
    }
}
