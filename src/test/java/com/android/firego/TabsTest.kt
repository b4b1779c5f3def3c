/*
 * Runs the app's four main tabs through Compose test actions and checks both what the screens show
 * and the state left behind: AppCache.searchQuery, PrefManager's list and the intent that starts
 * PlayerActivity. TabsTest gets rule, appContext and backend from AppTest, and each of its tests
 * calls rule.enterApp() before touching a tab. AdultContentRulesTest calls AdultContentManager
 * directly with hand-built channels and profiles, with no screen involved. Where a step loads
 * something, the tests wait for a text or description before acting on it.
 */
package com.android.firego

import android.content.Intent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 5 to 8: the home, search, my list and TV tabs against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class TabsTest : AppTest() {
    @Test
    fun homeShowsTheCatalogsSectionsAndOpensAMovie() {
        rule.enterApp()
        rule.waitForText("Tendencias")
        rule.onNodeWithText("Para toda la familia").assertExists()
        // A single-node finder fails when several nodes match, and more than one node can carry
        // this description, so this takes the first match.
        rule.onAllNodesWithContentDescription("Ruta Nocturna")[0].performClick()
        // The whole genre, year, rating and runtime line, spaces around each bullet included, has
        // to appear before the details screen counts as loaded.
        rule.waitForText("Acción  •  2024  •  16+  •  1h 38m")
        rule.onNodeWithContentDescription("Atrás").performClick()
        // The first node that can scroll to a child is scrolled until a node with this text is
        // composed, so the click on the next line has a node to hit.
        rule.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText("Animación"))
        rule.onNodeWithText("Animación").performClick()
        rule.waitForDescription("El Bosque Mágico")
        // Once the genre filter applies, the action movie must be gone.
        rule.onNodeWithContentDescription("Ruta Nocturna").assertDoesNotExist()
    }

    @Test
    fun searchFindsByPartOfTheTitleAndSaysWhenNothingMatches() {
        rule.enterApp()
        rule.onNodeWithText("Buscar").performClick()
        rule.onNodeWithText("Buscar películas y series").performTextInput("bosque")
        // The keyboard action submits the typed query, which is then read back from AppCache.
        rule.onNodeWithText("Buscar películas y series").performImeAction()
        rule.waitForDescription("El Bosque Mágico")
        assertEquals("bosque", AppCache.searchQuery)
        // The field now shows the typed text rather than its placeholder, so it is found by that
        // text.
        rule.onNodeWithText("bosque").performTextReplacement("zzz")
        rule.onNodeWithText("zzz").performImeAction()
        // With substring = true, any text that contains these words matches.
        rule.waitForText("Sin resultados", substring = true)
    }

    @Test
    fun anItemAddedOnItsDetailsAppearsInMyList() {
        rule.enterApp()
        rule.onNodeWithText("Mi Lista").performClick()
        // This is the starting state; the test then adds an item and expects the same tab to list
        // it.
        rule.waitForText("Tu lista está vacía")
        rule.onNodeWithText("Inicio").performClick()
        rule.waitForDescription("Ruta Nocturna")
        rule.onAllNodesWithContentDescription("Ruta Nocturna")[0].performClick()
        // The details screen's button is described "Mi lista" with a lowercase l. Compose matches
        // descriptions case-sensitively by default, so this finder does not hit the "Mi Lista"
        // tab.
        rule.waitForDescription("Mi lista")
        rule.onNodeWithContentDescription("Mi lista").performClick()
        // This checks the saved list itself, by item id, before the tab is checked on screen.
        assertTrue(PrefManager.isInMyList(appContext, 1))
        rule.onNodeWithContentDescription("Atrás").performClick()
        rule.onNodeWithText("Mi Lista").performClick()
        rule.waitForDescription("Ruta Nocturna")
    }

    @Test
    fun theAdultChannelIsHiddenUntilEnabledThenAsksForItsPin() {
        rule.enterApp()
        rule.onNodeWithText("TV en Vivo").performClick()
        rule.waitForText("Noticias 24")
        // While adult content is switched off, the channel is not shown at all.
        rule.onNodeWithText("Canal Nocturno").assertDoesNotExist()
        // PIN and switch are set through the manager rather than the screen. Leaving the tab and
        // coming back makes the channel list show with the new setting.
        AdultContentManager.setPin(appContext, "4321")
        AdultContentManager.setEnabled(appContext, true)
        rule.onNodeWithText("Inicio").performClick()
        rule.onNodeWithText("TV en Vivo").performClick()
        rule.waitForText("Canal Nocturno")
        rule.onNodeWithText("Canal Nocturno").performClick()
        // A wrong PIN must leave the dialog open with an error.
        rule.onNodeWithText("PIN").performTextInput("0000")
        rule.onNodeWithText("Aceptar").performClick()
        rule.onNodeWithText("PIN incorrecto").assertExists()
        val app = shadowOf(appContext as android.app.Application)
        // Robolectric's nextStartedActivity removes and returns the next recorded start, or null
        // when there is none. Here it proves the wrong PIN started nothing.
        assertNull(app.nextStartedActivity)
        rule.onNodeWithText("PIN").performTextReplacement("4321")
        rule.onNodeWithText("Aceptar").performClick()
        // Waiting for idle lets the click finish and record its activity start before it is read.
        rule.waitForIdle()
        val started: Intent = app.nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, started.component?.className)
        assertEquals("Canal Nocturno", started.getStringExtra("TITLE"))
        // The expected address is built from backend.base because the server listens on a port
        // chosen when it starts.
        assertEquals("${backend.base}/media/movie.mp4", started.getStringExtra("URL"))
    }
}

/** The rules that decide which channels a profile sees and what the +18 PIN opens. */
@RunWith(RobolectricTestRunner::class)
class AdultContentRulesTest {
    private val adult = TvChannel(1, "A", "Adultos", "u")
    private val news = TvChannel(2, "N", "Noticias", "u")

    @Test
    fun anyAdultKeywordInTheCategoryCounts() {
        assertTrue(AdultContentManager.isAdultChannel(adult))
        // A category that only contains a keyword among other words still counts as adult.
        assertTrue(AdultContentManager.isAdultChannel(news.copy(category = "xxx tv")))
        assertFalse(AdultContentManager.isAdultChannel(news))
    }

    @Test
    fun kidsNeverSeeAdultChannelsAndOthersFollowTheSwitch() {
        AdultContentManager.setEnabled(appContext, true)
        // A kids profile never sees the adult channel, even with the switch on. A null profile
        // follows the switch alone.
        assertFalse(AdultContentManager.isVisibleFor(adult, appContext, LocalProfile("k", "K", isKids = true)))
        assertTrue(AdultContentManager.isVisibleFor(adult, appContext, null))
        AdultContentManager.setEnabled(appContext, false)
        assertFalse(AdultContentManager.isVisibleFor(adult, appContext, null))
        // Non-adult channels stay visible to kids whatever the switch says.
        assertTrue(AdultContentManager.isVisibleFor(news, appContext, LocalProfile("k", "K", isKids = true)))
    }

    @Test
    fun noStoredPinRefusesEveryAttempt() {
        // With no PIN ever set, both an empty and a typical entry are refused.
        assertFalse(AdultContentManager.checkPin(appContext, ""))
        assertFalse(AdultContentManager.checkPin(appContext, "1234"))
    }
}
