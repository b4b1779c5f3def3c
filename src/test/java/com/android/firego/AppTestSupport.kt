package com.android.firego

import android.app.Activity
import android.content.Context
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.android.firego.backend.BackendStub
import com.startapp.sdk.adsbase.StartAppAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Before
import org.junit.Rule

/** The backend stand-in every test talks to; the app's base-URL setting points at it. */
val backend: BackendStub get() = BackendStub.shared

val appContext: Context get() = ApplicationProvider.getApplicationContext()

/** Clears what outlives a test in this JVM: the app's objects and the stand-ins' state. */
fun resetApp() {
    backend.reset()
    GlobalToken.currentToken = ""
    ActiveProfile.current = null
    AppCache.homeSections = emptyList(); AppCache.homeGenres = emptyList()
    AppCache.homeScrollIndex = 0; AppCache.homeScrollOffset = 0
    AppCache.searchQuery = ""; AppCache.searchResults = emptyList()
    AdManager.updatePremiumStatus(false)
    StartAppAd.fill = false
    StartAppAd.shownCount = 0
}

/** The app's FireGoApi without the main-thread hand-off, for calls a test makes itself. */
val directApi: FireGoApi get() = RetrofitClient.api.let { (it as? MainThreadApi)?.api ?: it }

/** Signs in as the catalog's account, as a saved session would have it. */
fun signedIn(): String {
    val token = kotlinx.coroutines.runBlocking { directApi.login(mapOf("email" to "ana@example.com", "password" to "secreto1")) }.token!!
    PrefManager.saveToken(appContext, token)
    return token
}

private val launched = mutableListOf<ActivityScenario<*>>()

/** Starts an activity; [closeApp] ends it, so no screen outlives its test. */
fun <A : Activity> launch(activity: Class<A>): ActivityScenario<A> = ActivityScenario.launch(activity).also { launched += it }

/** Starts the app as the launcher does. */
fun launchMain(): ActivityScenario<MainActivity> = launch(MainActivity::class.java)

fun closeApp() {
    launched.forEach { it.close() }
    launched.clear()
}

/** Waits for [condition], letting the main thread run (and so the app's replies land) meanwhile. */
fun ComposeTestRule.waitFor(condition: () -> Boolean) = waitUntil(10_000) { waitForIdle(); condition() }

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.waitForDescription(text: String) =
    waitUntil(10_000) { onAllNodesWithContentDescription(text).fetchSemanticsNodes().isNotEmpty() }

/** Base of the tests that drive the app's screens: a fresh state before each, no screen left after. */
abstract class AppTest {
    @get:Rule
    val rule = appRule()

    @Before
    fun resetState() = resetApp()

    @After
    fun closeScreens() = closeApp()
}

/**
 * The compose rule for the app. Its unconfined test dispatcher resumes a coroutine on the thread
 * that resumes it, so the backend's replies are handed to the main thread first (MainThreadApi).
 */
fun appRule(): ComposeTestRule {
    MainThreadApi.install()
    return createEmptyComposeRule()
}

/**
 * On a device Retrofit delivers replies on the main thread; on the JVM it does so on OkHttp's.
 * This wraps the app's FireGoApi so that its callers resume on the main thread, as on a device.
 */
private class MainThreadApi(val api: FireGoApi) : FireGoApi {
    private suspend fun <T> main(call: suspend () -> T): T = withContext(Dispatchers.Main) { call() }
    override suspend fun register(data: Map<String, String>) = main { api.register(data) }
    override suspend fun login(credentials: Map<String, String>) = main { api.login(credentials) }
    override suspend fun verifyCode(data: Map<String, String>) = main { api.verifyCode(data) }
    override suspend fun recoverPassword(data: Map<String, String>) = main { api.recoverPassword(data) }
    override suspend fun resetPassword(data: Map<String, String>) = main { api.resetPassword(data) }
    override suspend fun getHome() = main { api.getHome() }
    override suspend fun getDetails(id: Int) = main { api.getDetails(id) }
    override suspend fun getTvChannels() = main { api.getTvChannels() }
    override suspend fun getProfile() = main { api.getProfile() }
    override suspend fun removeDevice(data: Map<String, Int>) = main { api.removeDevice(data) }
    override suspend fun searchContent(query: String) = main { api.searchContent(query) }
    override suspend fun getCategoryContent(name: String) = main { api.getCategoryContent(name) }
    override suspend fun getGenres() = main { api.getGenres() }
    override suspend fun checkUpdate() = main { api.checkUpdate() }

    companion object {
        fun install() {
            backend
            val lazy = RetrofitClient::class.java.getDeclaredField("api\$delegate").apply { isAccessible = true }.get(null)
            val value = lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }
            if (value.get(lazy) !is MainThreadApi) value.set(lazy, MainThreadApi(RetrofitClient.api))
        }
    }
}

/** Signed in, through the picker with the default profile, on the home tab. */
fun ComposeTestRule.enterApp() {
    signedIn()
    launchMain()
    waitForText("Usuario")
    onNodeWithText("Usuario").performClick()
    waitForText("Inicio")
}
