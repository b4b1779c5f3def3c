/*
 * Drives the profile picker, its PIN prompt and the editor through MainActivity. Each test first
 * saves a session, so the app opens on the picker rather than the sign-in form. ProfileRulesTest
 * calls ContentRating and ProfileManager directly. Because it does not extend AppTest, it resets
 * the shared app state itself before each test.
 */
package com.android.firego

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 2, 3 and 4: the picker with its PIN prompt, the editor, and the kids filter. */
@RunWith(RobolectricTestRunner::class)
class ProfilesTest : AppTest() {
    /**
     * JUnit runs AppTest's resetState before this, so the token is saved on a cleared state.
     */
    @Before
    fun signIn() {
        signedIn()
    }

    @Test
    fun aProfileWithAPinAsksForItAndRefusesAWrongOne() {
        // The profile stores only the PIN's hash. The default profile is added beside it so the
        // picker lists both.
        ProfileManager.addProfile(appContext, LocalProfile("p-pin", "Privado", pinHash = ProfileManager.hashPin("1234")))
        ProfileManager.ensureDefaultProfile(appContext)
        launchMain()
        rule.waitForText("Privado")
        rule.onNodeWithText("Privado").performClick()
        // A wrong PIN shows an error and leaves ActiveProfile unset.
        rule.onNodeWithText("PIN").performTextInput("9999")
        rule.onNodeWithText("Aceptar").performClick()
        rule.onNodeWithText("PIN incorrecto").assertExists()
        assertNull(ActiveProfile.current)
        // The field's text is replaced rather than appended, so it holds exactly the right PIN.
        rule.onNodeWithText("PIN").performTextReplacement("1234")
        rule.onNodeWithText("Aceptar").performClick()
        rule.waitForText("Inicio")
        assertEquals("p-pin", ProfileManager.getActiveProfileId(appContext))
    }

    @Test
    fun theEditorCreatesAKidsProfileThatThePickerShows() {
        launchMain()
        rule.waitForText("Agregar perfil")
        rule.onNodeWithText("Editar perfiles").performClick()
        // The edit layer lies on the 84dp avatar at the tile's top, its pen in the middle.
        val tile = rule.onNodeWithText("Usuario").fetchSemanticsNode().boundsInRoot
        val pen = rule.onNodeWithContentDescription("Editar", useUnmergedTree = true).fetchSemanticsNode().boundsInRoot
        // The pen's centre must sit 42 dp below the tile's top, half of the 84 dp avatar, within
        // half a pixel.
        assertEquals(tile.top + with(rule.density) { 42.dp.toPx() }, pen.center.y, 0.5f)
        rule.onNodeWithText("Listo").performClick()
        rule.onNode(hasText("Agregar perfil") and hasClickAction()).performClick()
        rule.onNodeWithText("Nombre del perfil").performTextInput("Peques")
        // The one toggleable node is the kids switch. "Niños" then picks level index 1, which the
        // stored profile is checked for below.
        rule.onNode(isToggleable()).performClick()
        rule.onNodeWithText("Niños").performClick()
        rule.onNodeWithText("Guardar").performScrollTo().performClick()
        rule.waitForText("¿Quién está viendo?")
        rule.onNodeWithText("Peques").assertExists()
        val kids = ProfileManager.getProfiles(appContext).single { it.name == "Peques" }
        assertTrue(kids.isKids)
        assertEquals(1, kids.kidsLevelIndex)
    }

    @Test
    fun aKidsProfileAtChildLevelSeesSevenPlusButNotSixteenPlusAtHome() {
        // At level 1, the home screen must show a 7+ title and hide those rated 16+ and above.
        ProfileManager.addProfile(appContext, LocalProfile("kid", "Leo", isKids = true, kidsLevelIndex = 1))
        launchMain()
        rule.waitForText("Leo")
        rule.onNodeWithText("Leo").performClick()
        rule.waitForDescription("El Bosque Mágico")
        rule.onNodeWithContentDescription("Ruta Nocturna").assertDoesNotExist()
        rule.onNodeWithContentDescription("Noche Prohibida").assertDoesNotExist()
    }
}

/** The rating and profile rules the kids filter and the picker rest on. */
@RunWith(RobolectricTestRunner::class)
class ProfileRulesTest {
    @Before
    fun setUp() = resetApp()

    @Test
    fun levelOfReadsDigitsFirstThenNamedCodes() {
        assertEquals(16, ContentRating.levelOf("+16"))
        assertEquals(13, ContentRating.levelOf("PG-13"))
        assertEquals(18, ContentRating.levelOf("TV-MA"))
        assertEquals(7, ContentRating.levelOf("tv-y7"))
        assertEquals(0, ContentRating.levelOf("G"))
        assertEquals(15, ContentRating.levelOf("  "))
        assertEquals(15, ContentRating.levelOf(null))
        assertEquals(15, ContentRating.levelOf("Sin clasificar"))
    }

    @Test
    fun aKidsLevelOutOfRangeAllowsOnlyLevelZero() {
        // Index 9 is past the last kids level, so only level-0 ratings pass. A profile that is not
        // a kids profile allows 18+.
        val kids = LocalProfile("k", "K", isKids = true, kidsLevelIndex = 9)
        assertTrue(ContentRating.isAllowed("G", kids))
        assertFalse(ContentRating.isAllowed("7+", kids))
        assertTrue(ContentRating.isAllowed("18+", LocalProfile("a", "A")))
    }

    @Test
    fun updatingTheActiveProfileRefreshesItAndDeletingItClearsTheSelection() {
        val p = LocalProfile("x", "Uno")
        ProfileManager.addProfile(appContext, p)
        ProfileManager.setActiveProfile(appContext, "x")
        // Updating the active profile must also refresh ActiveProfile.current.
        ProfileManager.updateProfile(appContext, p.copy(name = "Dos"))
        assertEquals("Dos", ActiveProfile.current?.name)
        // Deleting the active profile clears both the stored id and ActiveProfile.current.
        ProfileManager.deleteProfile(appContext, "x")
        assertNull(ProfileManager.getActiveProfileId(appContext))
        assertNull(ActiveProfile.current)
    }

    @Test
    fun aCorruptStoredListGivesNoProfiles() {
        // An unterminated JSON array is written to the profiles key with a synchronous commit.
        // Reading it must give an empty list rather than throw.
        appContext.getSharedPreferences("f", 0).edit().putString("profiles_v1", "[{\"name\":1}").commit()
        assertTrue(ProfileManager.getProfiles(appContext).isEmpty())
    }
}
