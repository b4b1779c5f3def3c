package com.android.firego

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsTheSignInForm() {
        rule.onNodeWithText("Correo electrónico").assertExists()
        rule.onNodeWithText("Contraseña").assertExists()
        rule.onNodeWithText("¿No tienes cuenta? Regístrate").assertExists()
    }
}
