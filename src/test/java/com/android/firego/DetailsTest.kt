/*
 * Drives the details screen and the playback rules under Robolectric. DetailsTest enters the app
 * signed in on the home tab, opens a title by its content description, works the screen's
 * controls, and then reads PlaybackManager once PlayerActivity's start has been recorded.
 * PlaybackRulesTest calls PlaybackManager directly with a hand-built ContentItem. Its tests rely
 * on the manager keeping its current title, URL and episode list from one call to the next.
 */
package com.android.firego

import android.app.Application
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.startapp.sdk.adsbase.StartAppAd
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 9 to 11: movie and series details, and play through the pre-roll screen. */
@RunWith(RobolectricTestRunner::class)
class DetailsTest : AppTest() {
    /**
     * Scrolls the first node in the tree that offers a scroll-to-node action until a node with the
     * text is laid out. This assumes that the details screen's scrollable container comes first;
     * another scrollable list ahead of it would take the scroll instead.
     */
    private fun ComposeTestRule.scrollTo(text: String) =
        onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(text))

    /**
     * Robolectric records started activities rather than running them, so this polls the recorded
     * intent without consuming it until its component names PlayerActivity.
     */
    private fun waitForPlayer() = rule.waitFor {
        shadowOf(appContext as Application).peekNextStartedActivity()?.component?.className == PlayerActivity::class.java.name
    }

    @Test
    fun aMovieShowsItsPartsGoesInMyListAndPlaysAfterThePreRoll() {
        // A position of 6 s out of 60 s is saved under the title before launch, so the screen has
        // progress to offer as "Continuar".
        PrefManager.savePlaybackPosition(appContext, "Ruta Nocturna", 6_000L, 60_000L)
        rule.enterApp()
        rule.waitForDescription("Ruta Nocturna")
        rule.onAllNodesWithContentDescription("Ruta Nocturna")[0].performClick()
        rule.waitForText("Continuar")
        rule.onNodeWithContentDescription("Mi lista").performClick()
        // Id 1 is the movie's id in the backend catalog, as PlayerTest's getDetails(1) also shows.
        assertTrue(PrefManager.isInMyList(appContext, 1))
        rule.scrollTo("MÁS")
        rule.onNodeWithText("MÁS").performClick()
        rule.onNodeWithText("MENOS").assertExists()
        rule.scrollTo("Reparto")
        rule.onNodeWithText("Lucía Prado").assertExists()
        // Once the description is expanded, this name must appear exactly twice, in two places on
        // the screen.
        rule.onAllNodesWithText("Mario Vela").assertCountEquals(2)
        rule.scrollTo("Títulos similares")
        // The test reaches the bottom section first, which proves it renders, then scrolls back up
        // to the play button.
        rule.scrollTo("Continuar")
        rule.onNodeWithText("Continuar").performClick()
        rule.waitForText("Iniciando reproductor...")
        waitForPlayer()
        // resetApp left the ad fill off, so the pre-roll hands straight over, and the player gets
        // the backend's MP4 under its base URL.
        assertEquals("${backend.base}/media/movie.mp4", PlaybackManager.currentUrl)
        assertEquals("Ruta Nocturna", PlaybackManager.currentTitle)
    }

    @Test
    fun aSeriesSwitchesSeasonAndPlaysTheChosenEpisode() {
        rule.enterApp()
        rule.waitForDescription("Crónicas del Faro")
        rule.onNodeWithContentDescription("Crónicas del Faro").performClick()
        rule.waitForText("Reproducir T1")
        rule.scrollTo("▼ Leer más")
        // Past three lines the outlined text and its colour copy lie on each other; a tap opens it all.
        val copies = rule.onAllNodesWithText("Nadie en el pueblo", substring = true, useUnmergedTree = true)
        // Both copies of the outlined text must share one position, or the outline would show as a
        // second offset text.
        assertEquals(copies[0].fetchSemanticsNode().positionInRoot, copies[1].fetchSemanticsNode().positionInRoot)
        val description = rule.onNode(hasText("Nadie en el pueblo", substring = true) and hasClickAction())
        // The height before the tap is the baseline; a taller node afterwards shows that the text
        // expanded past its three lines.
        val collapsed = description.fetchSemanticsNode().size.height
        description.performClick()
        assertTrue(description.fetchSemanticsNode().size.height > collapsed)
        // The season label opens a picker, and choosing "Temporada 2" swaps the episode rows,
        // which read as E, the number, two spaces, then the title.
        rule.scrollTo("Temporada 1")
        rule.onNodeWithText("Temporada 1").performClick()
        rule.onNodeWithText("Temporada 2").performClick()
        rule.scrollTo("E2  El último aviso")
        rule.onNodeWithText("E1  Marea alta").assertExists()
        // A fill only from here: no interstitial is loaded yet, so the one ad shown is the pre-roll's.
        StartAppAd.fill = true
        rule.onNodeWithText("E2  El último aviso").performClick()
        waitForPlayer()
        assertEquals(1, StartAppAd.shownCount)
        // The title is built as name, " - T", season, ":", episode.
        assertEquals("Crónicas del Faro - T2:E2", PlaybackManager.currentTitle)
        // For an episode with several servers, currentUrl holds a JSON array of server/url objects
        // rather than one address. Here it has two entries, and the second is the backend's web
        // page.
        val servers = JSONArray(PlaybackManager.currentUrl)
        assertEquals(2, servers.length())
        assertEquals("Servidor web", servers.getJSONObject(1).getString("server"))
        assertEquals("${backend.base}/media/page.html", servers.getJSONObject(1).getString("url"))
    }
}

/** What PlaybackManager hands the player. */
class PlaybackRulesTest {
    /**
     * Builds series 7 with the title "Serie" and the embed URL "embed". Only the episode list
     * varies; the other positional fields are left unchecked.
     */
    private fun item(episodes: List<Episode>?) = ContentItem(
        7, "Serie", "", "b", "p", "l", "series", emptyList(), 2020, "", "13+", "HD", "embed", emptyList(), episodes
    )

    @Test
    fun aMovieClearsTheEpisodesSoThereIsNoNext() {
        // The series is started first so that its episode list is in place. playMovie must then
        // drop that list, or hasNextEpisode would still see episode 2.
        PlaybackManager.playSeries(item(listOf(Episode(1, 1, "a", "", url = "u1"), Episode(1, 2, "b", "", url = "u2"))), 0)
        PlaybackManager.playMovie(item(null).copy(type = "movie", embedUrl = "m"))
        assertEquals(false, PlaybackManager.hasNextEpisode())
        assertEquals("m", PlaybackManager.currentUrl)
    }

    @Test
    fun nextEpisodeStopsAtTheLastOne() {
        PlaybackManager.playSeries(item(listOf(Episode(1, 1, "a", "", url = "u1"), Episode(1, 2, "b", "", url = "u2"))), 0)
        PlaybackManager.nextEpisode()
        assertEquals("Serie - T1:E2", PlaybackManager.currentTitle)
        assertEquals("u2", PlaybackManager.currentUrl)
        // At index 1, the last of the two episodes, a further call leaves the title and URL where
        // they are.
        PlaybackManager.nextEpisode()
        assertEquals("Serie - T1:E2", PlaybackManager.currentTitle)
    }

    @Test
    fun anEpisodeWithoutAnyAddressFallsBackToTheEmbedUrl() {
        // If an episode has neither urls nor url, the item's embedUrl is used. If the list is
        // empty, the title is the bare series name.
        PlaybackManager.playSeries(item(listOf(Episode(1, 1, "a", "", urls = null, url = null))), 0)
        assertEquals("embed", PlaybackManager.currentUrl)
        PlaybackManager.playSeries(item(emptyList()), 0)
        assertEquals("Serie", PlaybackManager.currentTitle)
        assertEquals("embed", PlaybackManager.currentUrl)
    }
}
