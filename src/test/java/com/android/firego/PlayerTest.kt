package com.android.firego

import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import androidx.test.core.app.ActivityScenario
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 12 and 13 through PlayerActivity on the backend stand-in's media. */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    @get:Rule
    val rule = appRule()

    private var scenario: ActivityScenario<PlayerActivity>? = null

    @Before
    fun setUp() = resetApp()

    @After
    fun tearDown() {
        scenario?.close()
        closeApp()
    }

    private val series by lazy { runBlocking { directApi.getDetails(10) } }

    private fun open(): ExoPlayer {
        scenario = ActivityScenario.launch(PlayerActivity::class.java)
        var player: ExoPlayer? = null
        scenario!!.onActivity { player = it.exoPlayerState.value }
        return player!!
    }

    /** Lets the player's clock and the main thread run until [condition] holds. */
    private fun ComposeTestRule.playUntil(condition: () -> Boolean) = waitUntil(20_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        waitForIdle()
        condition()
    }

    @Test
    fun anEpisodePlaysWithItsServersAndTrackMenus() {
        PlaybackManager.playSeries(series, 0)
        val player = open()
        rule.playUntil { player.currentTracks.groups.any { it.type == C.TRACK_TYPE_AUDIO } }
        rule.onNodeWithText("Crónicas del Faro - T1:E1").assertExists()
        rule.onNodeWithContentDescription("Ajustes").performClick()
        rule.onNodeWithText("Audio").performClick()
        rule.onNodeWithText("Es").assertExists()
        rule.onNodeWithText("En").assertExists()
    }
}
