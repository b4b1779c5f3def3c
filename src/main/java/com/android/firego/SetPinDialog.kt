/*
 * Shows a dialog with a masked numeric field that holds its typed value in its own state, takes
 * only edits of up to 4 digits, and enables Aceptar only at exactly 4. It neither checks nor
 * stores the PIN: each caller decides what onConfirm does with it. Cancelar and a tap outside the
 * dialog both call onDismiss.
 */
package com.android.firego

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation

/**
 * Asks for a PIN of 4 digits and hands it to [onConfirm].
 */
@Composable
fun SetPinDialog(title: String, message: String, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    // The value lives inside the dialog, so it survives the caller's recompositions, such as a
    // changed message after a wrong PIN, and starts empty again only when the dialog leaves
    // composition.
    var pin by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = Color(0xFF1E1E22),
        title = { Text(title, color = Color.White) },
        text = {
            Column {
                Text(message, color = Color.LightGray)
                // An edit that is longer than 4 characters or holds a non-digit is dropped, and
                // the field keeps its previous value; typing "12a" or a fifth digit changes
                // nothing.
                OutlinedTextField(
                    value = pin,
                    onValueChange = { new -> if (new.length <= 4 && new.all { it.isDigit() }) pin = new },
                    label = { Text("PIN") },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword)
                )
            }
        },
        confirmButton = {
            TextButton(onClick = { onConfirm(pin) }, enabled = pin.length == 4) { Text("Aceptar") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } }
    )
}
