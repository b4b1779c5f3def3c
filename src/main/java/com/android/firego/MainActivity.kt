/*
 * Starts the app and drives its navigation. MainActivity prepares ads, restores a saved token and
 * picks the first screen. AppNavigation then keeps a back stack of Screen values and shows only
 * the top one: go pushes, restart resets after sign-in, profile choice and logout, and back or a
 * screen's own callback pops. Playing from a details screen hands the item to PlaybackManager,
 * then goes through the pre-playback ad screen when due or straight to PlayerActivity.
 * LoginScreen's sign-in form calls login, which stores the token used for later calls.
 */
package com.android.firego

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.launch

/**
 * The launcher: sign-in (skipped with a saved token), the profile picker, then the tabs and what
 * opens from them, one screen at a time on a back stack.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AdManager.init(this)
        val token = PrefManager.getToken(this)
        // A saved token is put in GlobalToken before the first screen's requests; it is not
        // checked here, and only its presence picks the start screen.
        if (token.isNotEmpty()) GlobalToken.setCurrentToken(token)
        setContent { FireGoTheme { AppNavigation(this, if (token.isNotEmpty()) Screen.Profiles() else Screen.Login) } }
    }
}

/** The app's screens. */
sealed class Screen {
    object Login : Screen()
    data class Profiles(val editing: Boolean = false) : Screen()
    data class ProfileEditor(val profileId: String) : Screen()
    data class Tabs(val tab: BottomNavItem = BottomNavItem.Home) : Screen()
    data class Movie(val id: Int) : Screen()
    data class Series(val id: Int) : Screen()
    data class Category(val name: String) : Screen()
    object Account : Screen()
    object ManageAccount : Screen()
    object PrePlaybackAd : Screen()
}

@Composable
fun AppNavigation(activity: Activity, start: Screen) {
    val context = LocalContext.current
    // The back stack; its top is the only screen shown, and every push, pop or replace recomposes
    // through the snapshot list.
    val stack = remember { mutableStateListOf(start) }
    // The stack never empties: restart adds right after clearing, back is disabled at one entry,
    // and every screen that pops itself was pushed over another.
    val screen = stack.last()
    fun go(to: Screen) { stack.add(to) }
    fun restart(to: Screen) { stack.clear(); stack.add(to) }
    // The type match ignores case, so "Anime" or "SERIES" opens the series screen; any other type,
    // even an empty one, opens the movie screen.
    val openContent: (Int, String) -> Unit = { id, type ->
        go(if (type.lowercase() in listOf("series", "anime", "dorama")) Screen.Series(id) else Screen.Movie(id))
    }
    // No extras, so PlayerActivity plays whatever PlaybackManager currently holds.
    val openPlayer = { context.startActivity(Intent(context, PlayerActivity::class.java)) }
    // Callers set PlaybackManager first; when an ad is due, the ad screen opens the player itself
    // once it finishes.
    val startPlayer = { if (AdManager.shouldShowPrePlaybackAd()) go(Screen.PrePlaybackAd) else openPlayer() }
    // Stored session, token and active profile are cleared before the stack is replaced by Login,
    // so back cannot return to a signed-in screen.
    val onLogout = {
        PrefManager.logout(context)
        GlobalToken.currentToken = ""
        ActiveProfile.current = null
        restart(Screen.Login)
    }
    var update by remember { mutableStateOf<AppUpdateInfo?>(null) }
    // Checked once per composition of the navigation; a non-null result shows the update dialog
    // over any screen until dismissed.
    LaunchedEffect(Unit) { update = UpdateChecker.check(context) }
    // Keyed on the top screen's value, so every push, pop or tab switch counts as a visit, while
    // pushing a screen equal to the current one does not.
    LaunchedEffect(screen) { AdManager.onPageVisited(activity) }
    // Handles back only with more than one entry; on the root screen back falls to the activity's
    // default.
    BackHandler(enabled = stack.size > 1) { stack.removeAt(stack.lastIndex) }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        when (screen) {
            // restart rather than go, so back from the profile picker cannot return to the sign-in
            // form.
            Screen.Login -> LoginScreen(onLoginSuccess = { restart(Screen.Profiles()) })
            is Screen.Profiles -> ProfilePickerScreen(screen.editing, onEditProfile = { go(Screen.ProfileEditor(it)) }, onProfileConfirmed = { restart(Screen.Tabs()) })
            is Screen.ProfileEditor -> ProfileEditorScreen(screen.profileId, onDone = { stack.removeAt(stack.lastIndex) })
            is Screen.Tabs -> MainTabs(screen.tab, onTab = { stack[stack.lastIndex] = Screen.Tabs(it) }, openContent, onAccount = { go(Screen.Account) }, onCategory = { go(Screen.Category(it)) })
            is Screen.Movie -> MovieDetailsScreen(screen.id, onBack = { stack.removeAt(stack.lastIndex) }, onPlayClick = { PlaybackManager.playMovie(it); startPlayer() }, onContentClick = openContent)
            is Screen.Series -> SeriesDetailsScreen(screen.id, onBack = { stack.removeAt(stack.lastIndex) }, onPlayClick = { item, index -> PlaybackManager.playSeries(item, index); startPlayer() }, onContentClick = openContent)
            is Screen.Category -> CategoryScreen(screen.name, openContent)
            Screen.Account -> AccountScreen(onLogout, onManageAccount = { go(Screen.ManageAccount) }, onManageProfiles = { go(Screen.Profiles(editing = true)) })
            Screen.ManageAccount -> ManageAccountScreen(onLogout)
            // The ad pops itself before opening the player, so back from the player lands on the
            // details screen.
            Screen.PrePlaybackAd -> PrePlaybackAdScreen(onFinished = {
                stack.removeAt(stack.lastIndex)
                openPlayer()
            })
        }
    }
    update?.let { info -> UpdateDialog(info, onDismiss = { update = null }) }
}

/**
 * Sign-in form (email, password) with a register form (name, email, password) behind a link, and
 * the privacy policy in a dialog.
 */
@Composable
fun LoginScreen(onLoginSuccess: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Kept as MutableState objects, not delegates, so registerAndLogin can read and write them
    // directly.
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val name = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    var isRegister by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var showPolicy by remember { mutableStateOf(false) }

    Column(
        Modifier.fillMaxSize().background(Color.Black).verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("FireGo", color = Color(0xFFE50914), fontSize = 36.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(24.dp))
        Text(if (isRegister) "Crear cuenta" else "Iniciar sesión", color = Color.White, fontSize = 20.sp)
        if (isRegister) {
            OutlinedTextField(name.value, { name.value = it }, label = { Text("Nombre") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        }
        OutlinedTextField(email.value, { email.value = it }, label = { Text("Correo electrónico") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(
            password.value, { password.value = it }, label = { Text("Contraseña") }, singleLine = true,
            visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth()
        )
        error?.let { Text(it, color = Color(0xFFE50914), fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp)) }
        Spacer(Modifier.height(16.dp))
        if (isLoading.value) {
            CircularProgressIndicator(color = Color(0xFFE50914))
        } else {
            Button(
                onClick = {
                    error = null
                    isLoading.value = true
                    scope.launch {
                        if (isRegister) {
                            // registerAndLogin receives the state holders and the switch back to
                            // sign-in, so it handles loading and results itself; this branch never
                            // sets error.
                            registerAndLogin(context, onLoginSuccess, { isRegister = false }, email, password, name, isLoading)
                        } else {
                            // The loading flag is cleared before navigating, and navigation
                            // happens only when login returned no error.
                            error = login(context, email.value, password.value)
                            isLoading.value = false
                            if (error == null) onLoginSuccess()
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth().height(50.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE50914))
            ) { Text(if (isRegister) "Registrarse" else "Iniciar sesión", color = Color.White) }
        }
        Spacer(Modifier.height(16.dp))
        Text(
            if (isRegister) "¿Ya tienes cuenta? Inicia sesión" else "¿No tienes cuenta? Regístrate",
            color = Color.LightGray, modifier = Modifier.clickable { isRegister = !isRegister; error = null }
        )
        Spacer(Modifier.height(12.dp))
        Text("Política de Privacidad", color = Color.Gray, fontSize = 13.sp, modifier = Modifier.clickable { showPolicy = true })
    }
    if (showPolicy) {
        // usePlatformDefaultWidth = false lets the policy fill the whole screen instead of a
        // narrow dialog.
        Dialog(onDismissRequest = { showPolicy = false }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            Column(Modifier.fillMaxSize().background(Color(0xFF141414))) {
                PrivacyPolicyDialogContent { showPolicy = false }()
            }
        }
    }
}

/**
 * Signs in; on success the token is saved and set for the next calls. Returns the error to show,
 * or null.
 */
suspend fun login(context: Context, email: String, password: String): String? = try {
    // The email is trimmed for the request and the stored name; the password is sent as typed.
    val res = RetrofitClient.api.login(mapOf("email" to email.trim(), "password" to password))
    val token = res.token
    // Success needs both the flag and a token; if either is missing, the call falls through to the
    // error text.
    if (res.success && token != null) {
        // The display name is the part before '@' with its first letter raised, e.g. a local part
        // "abc.def" becomes "Abc.def".
        PrefManager.saveUser(context, email.trim().substringBefore('@').replaceFirstChar { it.uppercase() })
        // Saved for the next launch and set in GlobalToken for this session's calls.
        PrefManager.saveToken(context, token)
        GlobalToken.setCurrentToken(token)
        null
    } else {
        // The server's message is preferred and a null one falls back to the generic text; any
        // exception, not only a network one, returns the network-error text.
        res.message ?: "Error al iniciar sesión"
    }
} catch (e: Exception) {
    "Error de red"
}
