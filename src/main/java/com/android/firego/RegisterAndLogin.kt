/*
 * Creates an account and, if that succeeds, logs in right away with the same credentials. A
 * successful login stores the formatted first name and the token, publishes the token, and then
 * calls onLoginSuccess. A failed login calls onBack instead.
 */
package com.android.firego

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

suspend fun registerAndLogin(context: Context, onLoginSuccess: () -> Unit, onBack: () -> Unit, email: MutableState<String>, password: MutableState<String>, name: MutableState<String>, isLoading: MutableState<Boolean>) {
    try {
        val api = RetrofitClient.api
        // The email is trimmed in both requests, but the password is sent exactly as typed.
        val resRegister = api.register(mapOf("email" to email.value.trim(), "password" to password.value))
        if (resRegister.success) {
            // Intentamos el login automáticamente tras el registro
            val resLogin = api.login(mapOf("email" to email.value.trim(), "password" to password.value))
            val token = resLogin.token
            if (resLogin.success && token != null) {
                // Formateamos el nombre (Ana, Pedro, etc.)
                val finalName = name.value.trim().split(" ").first().replaceFirstChar { it.uppercase() }
                PrefManager.saveUser(context, finalName)
                PrefManager.saveToken(context, token)

                // Notificamos al estado global
                GlobalToken.setCurrentToken(token)

                Toast.makeText(context, "¡Bienvenido a FireGo, $finalName!", Toast.LENGTH_SHORT).show()
                onLoginSuccess()
            } else {
                // Si falla el login automático, al menos confirmamos el registro
                Toast.makeText(context, "Cuenta creada, inicia sesión.", Toast.LENGTH_SHORT).show()
                onBack()
            }
        } else {
            // Falls back to a generic text when the server returns no message.
            Toast.makeText(context, resRegister.message ?: "Error al registrarse", Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, "Error de red", Toast.LENGTH_LONG).show()
    } finally {
        // Runs on every path, including network errors, so the loading state is always cleared.
        isLoading.value = false
    }
}
