/*
 * Shows the profiles menu card that turns adult (+18) channels on or off and manages their PIN
 * through AdultContentManager. Four remembered state values drive it: the switch position, whether
 * the PIN dialog is open, whether the current PIN was verified, and whether the last attempt
 * failed. Turning the switch on with no stored PIN opens a dialog that creates one. Changing an
 * existing PIN takes two steps: a dialog that checks the current PIN, then a dialog that stores
 * the new one.
 */
package com.android.firego

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Sección del menú de Perfiles que controla los canales para adultos (+18).
 */
@Composable
internal fun AdultChannelsItem(context: Context) {
    // Read from storage only on first composition. After that, the switch handler and the dialog
    // confirm keep it in step with what they write.
    var enabled by remember { mutableStateOf(AdultContentManager.isEnabled(context)) }
    var showPinDialog by remember { mutableStateOf(false) }
    // A stored PIN is changed only after the current one is entered.
    var currentPinOk by remember { mutableStateOf(false) }
    // Replaces the verification dialog's message with "PIN incorrecto" after a failed check. It is
    // cleared only when that dialog is dismissed.
    var wrongPin by remember { mutableStateOf(false) }

    Card(
        modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF161618))
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Lock, contentDescription = "Canales +18", modifier = Modifier.size(28.dp), tint = Color.White)
                Spacer(Modifier.width(16.dp))
                Column(Modifier.weight(1f)) {
                    Text("Canales +18", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Text("Se piden con PIN al reproducir. No aparecen en perfiles Kids.", color = Color.LightGray, fontSize = 12.sp)
                }
                // Switching off always takes the else branch, so disabling needs no PIN and leaves
                // any stored PIN in place.
                Switch(checked = enabled, onCheckedChange = { check ->
                    // Activar sin PIN configurado pide primero crear uno
                    if (check && !AdultContentManager.hasPin(context)) {
                        // The switch stays off here. It turns on only when the new-PIN dialog is
                        // confirmed.
                        showPinDialog = true
                    } else {
                        enabled = check
                        AdultContentManager.setEnabled(context, check)
                    }
                }, colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = Color(0xFFE50914)))
            }
            if (enabled && AdultContentManager.hasPin(context)) {
                // Resetting currentPinOk makes every use of this button start with the current-PIN
                // check, even after an earlier successful check.
                TextButton(onClick = { currentPinOk = false; showPinDialog = true }, modifier = Modifier.align(Alignment.End)) {
                    Text("Cambiar PIN +18", color = Color.LightGray)
                }
            }
        }
    }

    // Example: with a stored PIN and currentPinOk false, this verification dialog shows. When
    // checkPin succeeds, currentPinOk becomes true and the next recomposition falls through to the
    // new-PIN branch. On first enabling no PIN exists, so this branch is skipped.
    if (showPinDialog && AdultContentManager.hasPin(context) && !currentPinOk) {
        SetPinDialog(
            title = "PIN de canales +18",
            message = if (wrongPin) "PIN incorrecto" else "Introduce el PIN actual para cambiarlo.",
            onDismiss = { showPinDialog = false; wrongPin = false },
            onConfirm = { pin ->
                currentPinOk = AdultContentManager.checkPin(context, pin)
                wrongPin = !currentPinOk
            }
        )
    } else if (showPinDialog) {
        // Confirm saves the PIN and enables the channels, for both first setup and a change.
        // Dismissing with no saved PIN keeps the switch off.
        SetPinDialog(
            title = "PIN de canales +18",
            message = "Este PIN se pedirá cada vez que quieras reproducir un canal +18.",
            onDismiss = {
                showPinDialog = false
                if (!AdultContentManager.hasPin(context)) enabled = false
            },
            onConfirm = { newPin ->
                AdultContentManager.setPin(context, newPin)
                AdultContentManager.setEnabled(context, true)
                enabled = true
                showPinDialog = false
            }
        )
    }
}
