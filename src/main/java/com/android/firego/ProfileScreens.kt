/*
 * Two screens share the locally stored profiles kept by ProfileManager. The picker reads the list
 * once, draws one tile per profile through ProfileItemContent, and shares its edit flag and PIN
 * target with those tiles. When a PIN target is set, a SetPinDialog compares the typed PIN with
 * checkPin before selectProfile runs. The editor copies one profile into local state, and only
 * Guardar writes it back through addProfile or updateProfile. A new PIN reaches the editor only as
 * the result of hashPin, so only that hash is held and saved.
 */
package com.android.firego

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.UUID

/**
 * "¿Quién está viendo?": the profile tiles, the add tile while there is room, and the edit switch.
 */
@Composable
fun ProfilePickerScreen(editing: Boolean, onEditProfile: (String) -> Unit, onProfileConfirmed: () -> Unit) {
    val context = LocalContext.current
    // remember has no keys, so the list is read once while the picker stays in composition;
    // profiles saved elsewhere appear only when the picker is composed anew.
    val profiles = remember { ProfileManager.ensureDefaultProfile(context) }
    // The editing parameter seeds the flag only on the first composition; later changes to the
    // parameter are ignored and only the bottom button flips it.
    val isEditing = remember { mutableStateOf(editing) }
    // A non-null value opens the PIN dialog for that profile; the same state object goes to
    // ProfileItemContent with every tile.
    val pinTarget = remember { mutableStateOf<LocalProfile?>(null) }
    // Drives the dialog's message, so a failed attempt shows "PIN incorrecto" until the dialog
    // closes or a PIN matches.
    var wrongPin by remember { mutableStateOf(false) }
    // The object is rebuilt on each recomposition with the current shared state and then invoked
    // once per grid index.
    val tile = ProfileItemContent(profiles, onEditProfile, isEditing, pinTarget, context, onProfileConfirmed)

    Column(Modifier.fillMaxSize().background(Color.Black).padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Spacer(Modifier.height(32.dp))
        Text(if (isEditing.value) "Administrar perfiles" else "¿Quién está viendo?", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(24.dp))
        LazyVerticalGrid(GridCells.Fixed(3), contentPadding = PaddingValues(8.dp), verticalArrangement = Arrangement.spacedBy(20.dp), modifier = Modifier.weight(1f)) {
            // Tiles are keyed by profile id, so ids must be unique, because a lazy grid rejects
            // duplicate keys.
            items(profiles.size, key = { profiles[it].id }) { index -> with(tile) { invoke(index) } }
            // The add tile shows only while the list is below MAX_PROFILES; at exactly that count
            // it is left out.
            if (profiles.size < ProfileManager.MAX_PROFILES) {
                item { with(AddProfileItem(onEditProfile)) { Content() } }
            }
        }
        // Both the heading and this button's label read the same flag, so they switch together.
        TextButton(onClick = { isEditing.value = !isEditing.value }) {
            Text(if (isEditing.value) "Listo" else "Editar perfiles", color = Color.LightGray)
        }
    }

    // The dialog sits outside the Column so it lays over the whole screen.
    pinTarget.value?.let { profile ->
        SetPinDialog(
            title = "PIN de ${profile.name}",
            message = if (wrongPin) "PIN incorrecto" else "Introduce el PIN de este perfil.",
            onDismiss = { pinTarget.value = null; wrongPin = false },
            onConfirm = { pin ->
                if (ProfileManager.checkPin(profile, pin)) {
                    // The target and error are cleared before the profile is chosen, so the dialog
                    // is gone when onProfileConfirmed leads away.
                    pinTarget.value = null
                    wrongPin = false
                    selectProfile(context, onProfileConfirmed, profile)
                } else {
                    // The dialog stays open with its typed digits kept, and only the message
                    // changes.
                    wrongPin = true
                }
            }
        )
    }
}

/**
 * Creates ("new") or edits a profile: name, avatar, kids level, PIN, and delete.
 */
@Composable
fun ProfileEditorScreen(profileId: String, onDone: () -> Unit) {
    val context = LocalContext.current
    // An id that matches no stored profile, such as "new", leaves this null and puts the screen in
    // create mode.
    val existing = remember { ProfileManager.getProfiles(context).find { it.id == profileId } }
    var name by remember { mutableStateOf(existing?.name ?: "") }
    var avatar by remember { mutableStateOf(existing?.avatarIndex ?: 1) }
    var isKids by remember { mutableStateOf(existing?.isKids ?: false) }
    // kidsLevel is a 0-based index into KidsRatingLevels, as the radio rows below use it, whereas
    // avatar is 1-based.
    var kidsLevel by remember { mutableStateOf(existing?.kidsLevelIndex ?: 1) }
    // Only the hash is held here; null means the profile has no PIN.
    var pinHash by remember { mutableStateOf(existing?.pinHash) }
    var showPin by remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize().background(Color.Black).verticalScroll(rememberScrollState()).padding(24.dp)) {
        Text(if (existing == null) "Nuevo perfil" else "Editar perfil", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(16.dp))
        OutlinedTextField(name, { name = it }, label = { Text("Nombre del perfil") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(16.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Tiles pass i + 1 so the chosen value matches the 1-based avatarIndex, and the
            // selected tile gets a white border.
            ProfileAvatarColors.indices.forEach { i ->
                ProfileAvatar(
                    avatarIndex = i + 1, isKids = isKids,
                    modifier = Modifier.size(52.dp).border(2.dp, if (avatar == i + 1) Color.White else Color.Transparent, RoundedCornerShape(12.dp))
                        .clickable { avatar = i + 1 }
                )
            }
        }
        Spacer(Modifier.height(16.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Perfil Kids", color = Color.White, modifier = Modifier.weight(1f))
            Switch(checked = isKids, onCheckedChange = { isKids = it })
        }
        // Turning the switch off only hides the levels; the chosen kidsLevel is still saved with
        // the profile.
        if (isKids) {
            KidsRatingLevels.forEachIndexed { i, level ->
                Row(Modifier.fillMaxWidth().clickable { kidsLevel = i }, verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(selected = kidsLevel == i, onClick = { kidsLevel = i })
                    Column {
                        Text(level.name, color = Color.White)
                        Text(level.description, color = Color.Gray, fontSize = 12.sp)
                    }
                }
            }
        }
        Spacer(Modifier.height(16.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(if (pinHash != null) "PIN activado" else "Sin PIN", color = Color.LightGray, modifier = Modifier.weight(1f))
            TextButton(onClick = { showPin = true }) { Text(if (pinHash != null) "Cambiar PIN" else "Establecer PIN") }
            // Removing or changing the PIN changes only local state, and nothing is stored until
            // Guardar.
            if (pinHash != null) TextButton(onClick = { pinHash = null }) { Text("Quitar PIN") }
        }
        Spacer(Modifier.height(24.dp))
        // Guardar keeps the existing id or makes a random UUID, and a name that is blank after
        // trimming is saved as "Perfil".
        Button(
            onClick = {
                val profile = LocalProfile(existing?.id ?: UUID.randomUUID().toString(), name.trim().ifEmpty { "Perfil" }, avatar, isKids, kidsLevel, pinHash)
                if (existing == null) ProfileManager.addProfile(context, profile) else ProfileManager.updateProfile(context, profile)
                onDone()
            },
            modifier = Modifier.fillMaxWidth().height(50.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE50914))
        ) { Text("Guardar", color = Color.White) }
        if (existing != null) {
            // Deletion happens at once, with no confirmation, and then leaves through onDone.
            TextButton(onClick = { ProfileManager.deleteProfile(context, existing.id); onDone() }, modifier = Modifier.fillMaxWidth()) {
                Text("Eliminar perfil", color = Color(0xFFE50914))
            }
        }
        // Cancelar discards every edit, including a PIN set in the dialog.
        TextButton(onClick = onDone, modifier = Modifier.fillMaxWidth()) { Text("Cancelar", color = Color.Gray) }
    }

    if (showPin) {
        // The typed PIN is hashed right away, so the plain digits are not kept in this screen's
        // state.
        SetPinDialog(
            title = "PIN del perfil",
            message = "Se pedirá al elegir este perfil.",
            onDismiss = { showPin = false },
            onConfirm = { pin -> pinHash = ProfileManager.hashPin(pin); showPin = false }
        )
    }
}
