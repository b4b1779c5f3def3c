/*
 * Drives the sign-in and registration forms of MainActivity against the backend. AppTest clears
 * the token before each test, so the app opens on the form unless a test saves a session first.
 * Server refusals are checked either as screen text or through Robolectric's record of the latest
 * toast.
 */
package com.android.firego

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Job 1: sign in, register, refused login and the saved session, through MainActivity. */
@RunWith(RobolectricTestRunner::class)
class SignInTest : AppTest() {
    @Test
    fun startShowsTheSignInFormAndThePrivacyPolicy() {
        launchMain()
        rule.onNodeWithText("Correo electrónico").assertExists()
        rule.onNodeWithText("Contraseña").assertExists()
        // Opening the policy shows its first section; accepting it at the bottom must close it
        // again.
        rule.onNodeWithText("Política de Privacidad").performClick()
        rule.onNodeWithText("1. Naturaleza de la Aplicación y Exención de Responsabilidad (DMCA)").assertExists()
        rule.onNodeWithText("He leído y comprendo la Política de Privacidad").performScrollTo().performClick()
        rule.onNodeWithText("1. Naturaleza de la Aplicación y Exención de Responsabilidad (DMCA)").assertDoesNotExist()
    }

    @Test
    fun registeringSignsInAndGoesOnToTheProfiles() {
        launchMain()
        rule.onNodeWithText("¿No tienes cuenta? Regístrate").performClick()
        // The name is typed in lower case; the greeting and the new profile use its first word,
        // capitalised.
        rule.onNodeWithText("Nombre").performTextInput("pedro garcía")
        rule.onNodeWithText("Correo electrónico").performTextInput("pedro@example.com")
        rule.onNodeWithText("Contraseña").performTextInput("clave123")
        rule.onNodeWithText("Registrarse").performClick()
        rule.waitForText("¿Quién está viendo?")
        rule.onNodeWithText("Pedro").assertExists()
        assertEquals("¡Bienvenido a FireGo, Pedro!", ShadowToast.getTextOfLatestToast())
        // Registering both saves the token and mirrors it in GlobalToken.
        assertTrue(PrefManager.getToken(appContext).isNotEmpty())
        assertEquals(PrefManager.getToken(appContext), GlobalToken.currentToken)
    }

    @Test
    fun aTakenEmailIsRefusedWithTheServersMessage() {
        launchMain()
        rule.onNodeWithText("¿No tienes cuenta? Regístrate").performClick()
        rule.onNodeWithText("Correo electrónico").performTextInput("ana@example.com")
        rule.onNodeWithText("Contraseña").performTextInput("otra")
        rule.onNodeWithText("Registrarse").performClick()
        // The toast arrives after the server's reply, so the test waits for it before comparing
        // text.
        rule.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("El correo ya está registrado", ShadowToast.getTextOfLatestToast())
        // A refused registration leaves the form in place.
        rule.onNodeWithText("Registrarse").assertExists()
    }

    @Test
    fun aWrongPasswordShowsTheServersMessageThenTheRightOneSignsIn() {
        launchMain()
        rule.onNodeWithText("Correo electrónico").performTextInput("ana@example.com")
        rule.onNodeWithText("Contraseña").performTextInput("mala")
        rule.onNode(hasText("Iniciar sesión") and hasClickAction()).performClick()
        rule.waitForText("Correo o contraseña incorrectos")
        // A refused login saves no token; the stored value stays empty.
        assertEquals("", PrefManager.getToken(appContext))
        // Only the password is replaced; the email typed earlier is kept.
        rule.onNodeWithText("Contraseña").performTextReplacement("secreto1")
        rule.onNode(hasText("Iniciar sesión") and hasClickAction()).performClick()
        rule.waitForText("¿Quién está viendo?")
        assertTrue(PrefManager.getToken(appContext).isNotEmpty())
    }

    @Test
    fun aSavedTokenOpensPastTheForm() {
        // The token saved before launch must take the app straight to the picker and be loaded
        // into GlobalToken.
        val token = signedIn()
        launchMain()
        rule.waitForText("¿Quién está viendo?")
        assertEquals(token, GlobalToken.currentToken)
    }
}
