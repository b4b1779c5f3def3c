/*
 * These Robolectric tests drive the app's screens through the compose rule and the helpers
 * inherited from AppTest, and they check what each screen shows together with the stored state
 * behind it. The account tests open the account screen, manage TV devices, set and change the +18
 * PIN, sign out, and show the update dialog for a published version. The second class needs no UI:
 * after resetApp it calls PrefManager and AdManager directly.
 */
package com.android.firego

import android.app.Activity
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.startapp.sdk.adsbase.StartAppAd
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 14, the sign-out end of job 1, and job 16, through MainActivity and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountTest : AppTest() {
    /**
     * Each account test starts here and waits for the user's name, so later steps act on a loaded
     * screen.
     */
    private fun openAccount() {
        rule.enterApp()
        rule.onNodeWithContentDescription("Mi cuenta").performClick()
        rule.waitForText("ANA DEMO")
    }

    /**
     * Scrolls the first scrollable node until the text is composed, since off-screen lazy items
     * cannot be clicked or asserted.
     */
    private fun scrollTo(text: String) = rule.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(text))

    @Test
    fun theAccountScreenShowsTheSignedInUser() {
        openAccount()
        rule.onNodeWithText("ID: #1  •  ana@example.com").assertExists()
        rule.onNodeWithText("FireGo TV activo · código FG-1234").assertExists()
        assertTrue(AdManager.isPremiumUser())
    }

    @Test
    fun aDeviceRemovedOnManageAccountIsGoneAfterTheReload() {
        openAccount()
        rule.onNodeWithText("Administrar cuenta").performClick()
        rule.waitForText("Dispositivos de TV (2/3)")
        // The heading's count drops from 2/3 to 1/3 only after the reloaded list arrives, so
        // waiting on that text orders the asserts after the reload.
        rule.onAllNodesWithText("Eliminar")[0].performClick()
        rule.waitForText("Dispositivos de TV (1/3)")
        rule.onNodeWithText("Dispositivo eliminado").assertExists()
        rule.onNodeWithText("TV Sala · 2026-12-01").assertDoesNotExist()
        rule.onNodeWithText("TV Dormitorio · 2026-12-10").assertExists()
    }

    @Test
    fun theAdultSwitchAsksForAPinAndThenStaysOn() {
        openAccount()
        scrollTo("Canales +18")
        // onNode needs exactly one match, so this switch must be the only toggleable node on the
        // screen.
        rule.onNode(isToggleable()).performClick()
        rule.onNodeWithText("PIN de canales +18").assertExists()
        rule.onNodeWithText("PIN").performTextInput("2468")
        rule.onNodeWithText("Aceptar").performClick()
        rule.onNode(isToggleable()).assertIsOn()
        assertTrue(AdultContentManager.isEnabled(appContext))
        assertTrue(AdultContentManager.checkPin(appContext, "2468"))
        // Changing the PIN first asks for the current one: 1357 is refused, and 2468 then opens
        // the prompt for the new PIN.
        rule.onNodeWithText("Cambiar PIN +18").performClick()
        rule.onNodeWithText("PIN").performTextInput("1357")
        rule.onNodeWithText("Aceptar").performClick()
        rule.onNodeWithText("PIN incorrecto").assertExists()
        // Replacement is needed because the dialog keeps the refused digits, and appending to them
        // would exceed 4 digits and be dropped.
        rule.onNodeWithText("PIN").performTextReplacement("2468")
        rule.onNodeWithText("Aceptar").performClick()
        rule.onNodeWithText("PIN").performTextInput("1357")
        rule.onNodeWithText("Aceptar").performClick()
        assertTrue(AdultContentManager.checkPin(appContext, "1357"))
    }

    @Test
    fun signingOutReturnsToTheFormWithTheTokenGone() {
        openAccount()
        scrollTo("Cerrar sesión")
        rule.onNodeWithText("Versión 2.0").assertExists()
        rule.onNodeWithText("Cerrar sesión").performClick()
        rule.waitForText("Correo electrónico")
        // Sign-out must clear both the stored token and the in-memory one.
        assertEquals("", PrefManager.getToken(appContext))
        assertEquals("", GlobalToken.currentToken)
    }

    @Test
    fun aRefusedProfileLoadSignsOut() {
        // A saved token makes the app start past the login form, and the account screen's profile
        // load is then refused.
        PrefManager.saveToken(appContext, "caducado")
        launchMain()
        rule.waitForText("Usuario")
        rule.onNodeWithText("Usuario").performClick()
        rule.waitForText("Inicio")
        rule.onNodeWithContentDescription("Mi cuenta").performClick()
        rule.waitForText("Correo electrónico")
        assertEquals("", PrefManager.getToken(appContext))
    }

    @Test
    fun leavingWhileTheProfileLoadsKeepsTheSession() {
        var loggedOut = false
        // UNDISPATCHED runs loadProfile up to its first suspension at once, so the cancel lands
        // mid-load, and idling the main looper lets the cancellation finish.
        val load = CoroutineScope(Dispatchers.Main).launch(start = CoroutineStart.UNDISPATCHED) {
            loadProfile({ loggedOut = true }, mutableStateOf(true), mutableStateOf(UserProfile(0, "", "", false, "", 0, emptyList())))
        }
        load.cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(load.isCompleted)
        // A cancelled load must not call the logout callback.
        assertFalse(loggedOut)
    }

    @Test
    fun aNewerVersionShowsTheDialogAndAnOptionalOneCanBeDismissed() {
        // A version above the installed one shows the dialog, and force = false keeps "Más tarde"
        // available.
        backend.publishUpdate(21, "2.1", force = false)
        launchMain()
        rule.waitForText("Nueva versión disponible")
        rule.onNodeWithText("Hay una nueva versión de FireGo (2.1) disponible.").assertExists()
        rule.onNodeWithText("Más tarde").performClick()
        rule.onNodeWithText("Nueva versión disponible").assertDoesNotExist()
    }

    @Test
    fun aForcedUpdateOffersNoWayOut() {
        backend.publishUpdate(22, "2.2", force = true)
        launchMain()
        rule.waitForText("Esta actualización es obligatoria para seguir usando la app.")
        rule.onNodeWithText("Más tarde").assertDoesNotExist()
    }

    @Test
    fun noDialogForTheVersionAlreadyInstalled() {
        // Nothing is published here, so no dialog may appear.
        launchMain()
        rule.waitForText("Correo electrónico")
        rule.onNodeWithText("Nueva versión disponible").assertDoesNotExist()
    }
}

/** The stored lists and the ad rules the screens rest on. */
@RunWith(RobolectricTestRunner::class)
class StorageAndAdRulesTest {
    @Before
    fun setUp() = resetApp()

    @Test
    fun toggleMyListAddsThenRemoves() {
        // toggleMyList returns true when it adds the id and false when it removes it.
        assertTrue(PrefManager.toggleMyList(appContext, 5))
        assertEquals(listOf(5), PrefManager.getMyList(appContext))
        assertFalse(PrefManager.toggleMyList(appContext, 5))
        assertTrue(PrefManager.getMyList(appContext).isEmpty())
    }

    @Test
    fun continueWatchingKeepsTheNewestFirstOncePerIdUpToFifteenClamped() {
        (1..16).forEach { PrefManager.saveContinueWatching(appContext, it, "T$it", "movie", "b", "p", "7+", 0.5f) }
        PrefManager.saveContinueWatching(appContext, 10, "T10", "movie", "b", "p", "7+", 1.3f)
        PrefManager.saveContinueWatching(appContext, -1, "nada", "movie", "b", "p", "7+", 0.1f)
        val list = PrefManager.getContinueWatchingList(appContext)
        assertEquals(15, list.size)
        assertEquals(listOf(10, 16, 15), list.take(3).map { it.id })
        assertEquals(1f, list[0].progress)
        assertEquals(1, list.count { it.id == 10 })
        assertFalse(list.any { it.id == 1 })
    }

    @Test
    fun anInterstitialEveryFourthPageAndNoneForPremium() {
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        // With an ad available, three visits show nothing and the fourth shows one.
        StartAppAd.fill = true
        repeat(3) { AdManager.onPageVisited(activity) }
        assertEquals(0, StartAppAd.shownCount)
        AdManager.onPageVisited(activity)
        assertEquals(1, StartAppAd.shownCount)
        // Premium stops both interstitials and the pre-playback ad, so the count stays at 1 after
        // eight more visits.
        AdManager.updatePremiumStatus(true)
        repeat(8) { AdManager.onPageVisited(activity) }
        assertEquals(1, StartAppAd.shownCount)
        assertFalse(AdManager.shouldShowPrePlaybackAd())
    }
}
