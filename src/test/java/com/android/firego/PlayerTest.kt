/*
 * Plays the backend's media through PlayerActivity under Robolectric. Each test first sets what
 * PlaybackManager holds, then launches the activity and takes its ExoPlayer from exoPlayerState.
 * Playback only advances when playUntil steps the paused main looper, so every wait on position or
 * media goes through it. PlayerRulesTest checks the pieces the player is built from in isolation:
 * stream detection, direct-URL matching, server parsing, the retry listener and the track
 * listener. It uses fresh players, test scopes and mutable states instead of an activity.
 */
package com.android.firego

import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackGroup
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import androidx.test.core.app.ActivityScenario
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.TestScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 12 and 13 through PlayerActivity on the backend stand-in's media. */
@RunWith(RobolectricTestRunner::class)
class PlayerTest : AppTest() {
    /**
     * The scenario is kept so that pages() and the close calls reach the activity from the last
     * open(). launch also registers it, so closeApp ends it after the test.
     */
    private var scenario: ActivityScenario<PlayerActivity>? = null

    /**
     * Fetched once per test instance through directApi, blocking the test thread. Id 10 is the
     * series whose episodes the tests index into.
     */
    private val series by lazy { runBlocking { directApi.getDetails(10) } }

    /**
     * onActivity runs synchronously on the main thread, so the player can be read before it
     * returns. The !! throws if the activity has not yet created its player.
     */
    private fun open(): ExoPlayer {
        scenario = launch(PlayerActivity::class.java)
        var player: ExoPlayer? = null
        scenario!!.onActivity { player = it.exoPlayerState.value }
        return player!!
    }

    /** Lets the player's clock and the main thread run until [condition] holds. */
    private fun ComposeTestRule.playUntil(condition: () -> Boolean) = waitUntil(20_000) {
        // Each poll moves Robolectric's paused main clock on by 100 ms, which runs the player's
        // scheduled work. Compose then settles, and the condition is checked, for up to 20 s of
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        waitForIdle()
        condition()
    }

    /**
     * Turns every override of the given track type into the formats of its selected indices. The
     * result is empty until something has set an override of that type.
     */
    private fun ExoPlayer.overridden(type: Int) = trackSelectionParameters.overrides.values
        .filter { it.type == type }
        .flatMap { o -> o.trackIndices.map { o.mediaTrackGroup.getFormat(it) } }

    /**
     * Opens settings, then taps each label in order, so a path walks down nested menu levels.
     */
    private fun menu(vararg path: String) {
        rule.onNodeWithContentDescription("Ajustes").performClick()
        path.forEach { rule.onNodeWithText(it).performClick() }
    }

    @Test
    fun anEpisodePlaysWithItsServersAndTrackMenus() {
        PlaybackManager.playSeries(series, 0)
        val player = open()
        // The audio override only appears once the tracks are known and the listener has picked
        // one, so this also waits out loading.
        rule.playUntil { player.overridden(C.TRACK_TYPE_AUDIO).isNotEmpty() }
        rule.onNodeWithText("Crónicas del Faro - T1:E1").assertExists()
        assertEquals(listOf("es"), player.overridden(C.TRACK_TYPE_AUDIO).map { it.language })
        menu("Audio")
        // Audio entries are named by capitalised language codes, and Spanish is the one chosen by
        // default.
        rule.onNodeWithText("En").assertExists()
        rule.onNodeWithText("Es").performClick()

        menu("Calidad de Video")
        rule.onNodeWithText("180p").assertExists()
        rule.onNodeWithText("360p").performClick()
        assertEquals(listOf(360), player.overridden(C.TRACK_TYPE_VIDEO).map { it.height })

        menu("Subtítulos", "Español")
        assertEquals(listOf("Español"), player.overridden(C.TRACK_TYPE_TEXT).map { it.label })
        menu("Subtítulos", "Apagado")
        // "Apagado" disables the text track type rather than setting an override.
        assertTrue(C.TRACK_TYPE_TEXT in player.trackSelectionParameters.disabledTrackTypes)

        menu("Velocidad", "1.5x")
        assertEquals(1.5f, player.playbackParameters.speed)

        menu("Servidores")
        rule.onNodeWithText("Servidor HLS").assertExists()
        rule.onNodeWithText("Servidor MP4").performClick()
        // Switching server replaces the media item; the wait ends when the player's URI is the
        // MP4.
        rule.playUntil { player.currentMediaItem?.localConfiguration?.uri.toString().endsWith("/media/movie.mp4") }
    }

    @Test
    fun leavingSavesThePositionAndReopeningResumesIt() {
        PlaybackManager.playMovie(runBlocking { directApi.getDetails(1) })
        var player = open()
        // Playback must get past 1.5 s so that closing has a non-zero position to store.
        rule.playUntil { player.currentPosition > 1_500 }
        // Closing the activity is what saves the position under the title.
        scenario!!.close()
        val saved = PrefManager.getPlaybackPosition(appContext, "Ruta Nocturna")
        assertTrue(saved > 1_500)
        player = open()
        rule.playUntil { player.playbackState == Player.STATE_READY }
        // A reopened player must start at or after the saved position instead of from zero.
        assertTrue(player.currentPosition >= saved)
        scenario!!.close()
        // The saved position also puts the title in the home screen's "Continuar viendo" row.
        rule.enterApp()
        rule.waitForText("Continuar viendo")
        rule.onNodeWithText("Ruta Nocturna").assertExists()
    }

    @Test
    fun aWebPageServerIsSniffedThenShownAndAStreamItExtractsIsPlayed() {
        // Episode index 3 is one whose servers include "Servidor web".
        PlaybackManager.playSeries(series, 3)
        val player = open()
        menu("Servidores", "Servidor web")
        rule.waitFor { pages().isNotEmpty() }
        // Advancing the compose clock by the sniff timeout moves the page from being sniffed in
        // the background to being shown.
        rule.mainClock.advanceTimeBy(SnifferConfig.SNIFF_TIMEOUT_MS)
        rule.waitForIdle()
        // single fails unless exactly one WebView carries the extraction client, so a leftover
        // sniffing view would break this.
        val page = pages().single { shadowOf(it).webViewClient is ExtractionWebViewClient }
        assertEquals("${backend.base}/media/page.html", shadowOf(page).lastLoadedUrl)
        val fullscreen = View(appContext)
        // A full-screen request from the page must attach the given view to the window.
        shadowOf(page).webChromeClient.onShowCustomView(fullscreen, null)
        rule.waitForIdle()
        assertTrue(fullscreen.isAttachedToWindow)
        val stream = "${backend.base}/media/hls/master.m3u8"
        // This feeds the client a request for an HLS URL, as the page would make. The client must
        // pass it on so the player loads exactly that stream.
        shadowOf(page).webViewClient.shouldInterceptRequest(page, request(stream))
        rule.playUntil { player.currentMediaItem?.localConfiguration?.uri.toString() == stream }
    }

    /**
     * The decor view is walked inside onActivity, because views must be read on the main thread.
     */
    private fun pages(): List<WebView> {
        var found = emptyList<WebView>()
        scenario!!.onActivity { found = webViews(it.window.decorView) }
        return found
    }

    /**
     * Depth-first walk that returns WebViews in child order; it does not descend into a WebView's
     * own children.
     */
    private fun webViews(view: View): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * A minimal GET sub-resource request with no headers and no gesture, so only its URL tells the
     * client anything.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun theEndOfAnEpisodeGoesOnToTheNext() {
        // Index 2 is season 2, episode 1; reaching the end of it must move PlaybackManager on to
        // episode 2.
        PlaybackManager.playSeries(series, 2)
        val player = open()
        rule.playUntil { player.currentPosition > 1_000 }
        rule.playUntil { PlaybackManager.currentTitle == "Crónicas del Faro - T2:E2" }
        rule.waitForText("Crónicas del Faro - T2:E2")
        // A finished episode keeps a position of 0, so it would restart from the beginning rather
        // than resume near its end.
        assertEquals(0L, PrefManager.getPlaybackPosition(appContext, "Crónicas del Faro - T2:E1"))
        // The series, id 10, is at the head of the continue-watching list.
        assertEquals(10, PrefManager.getContinueWatchingList(appContext).first().id)
    }
}

/** The stream rules the player rests on. */
@RunWith(RobolectricTestRunner::class)
class PlayerRulesTest {
    @Test
    fun streamProbeTellsPlaylistsMediaPagesAndDeadServersApart() = runBlocking {
        val hls = StreamProbe.detect("${backend.base}/media/hls/master.m3u8")
        assertEquals(StreamProbe.Type.HLS, hls.type)
        assertEquals("application/x-mpegURL", hls.mimeType)
        assertEquals(StreamProbe.Type.MEDIA, StreamProbe.detect("${backend.base}/media/movie.mp4").type)
        assertEquals(StreamProbe.Type.WEBPAGE, StreamProbe.detect("${backend.base}/media/page.html").type)
        // Nothing answers on port 1 of the local host, so the result is UNKNOWN with every other
        // field at its default.
        assertEquals(StreamProbe.Result(StreamProbe.Type.UNKNOWN), StreamProbe.detect("http://127.0.0.1:1/nada.m3u8"))
    }

    @Test
    fun directVideoUrlsAreKnownByTheirEndingWithoutTheQuery() {
        // The match ignores case and anything after "?", and a blank string is not a video URL.
        assertTrue(SnifferConfig.isDirectVideoUrl("http://h/Clip.MP4?t=1"))
        assertTrue(SnifferConfig.isDirectVideoUrl("http://h/a.m3u8?token=x"))
        assertTrue(SnifferConfig.isDirectVideoUrl("http://h/live.ts"))
        assertFalse(SnifferConfig.isDirectVideoUrl("http://h/page.html"))
        assertFalse(SnifferConfig.isDirectVideoUrl(" "))
    }

    @Test
    fun serverListsComeFromTheJsonArrayOrAPlainUrl() {
        // A JSON array becomes name/url pairs. Any other string becomes one server with that
        // string as its URL.
        assertEquals(listOf(ServerOptionModel("A", "u1"), ServerOptionModel("B", "u2")), parseServers("""[{"server":"A","url":"u1"},{"server":"B","url":"u2"}]"""))
        assertEquals(listOf("u"), parseServers("u").map { it.url })
    }

    /**
     * The delay is 2 s times the attempt number, capped at 20 s. The first error schedules attempt
     * 1 after 2 s, so play is still off at 1,999 ms and on at 2,001 ms. With retry at 15, attempt
     * 16 would wait 32 s, but the cap makes it 20 s, which the 19,999 and 20,001 checks bracket.
     * READY resets the count to 0.
     */
    @Test
    fun retriesBackOffTwoSecondsAnAttemptUpToTwentyAndReadyResets() {
        val player = ExoPlayer.Builder(appContext).build()
        // The TestScope's virtual clock lets advanceTimeBy step past the delays without real
        // waiting.
        val scope = TestScope()
        val retry = mutableStateOf(0)
        val buffering = mutableStateOf(false)
        val listener = MobileVideoPlayerListener(buffering, retry, scope, mutableStateOf(player))
        val error = PlaybackException("x", null, PlaybackException.ERROR_CODE_IO_UNSPECIFIED)
        listener.onPlayerError(error)
        assertTrue(buffering.value)
        scope.testScheduler.advanceTimeBy(1_999)
        assertFalse(player.playWhenReady)
        scope.testScheduler.advanceTimeBy(2)
        assertTrue(player.playWhenReady)
        assertEquals(1, retry.value)
        listener.onPlaybackStateChanged(Player.STATE_READY)
        assertEquals(0, retry.value)
        player.playWhenReady = false
        retry.value = 15
        listener.onPlayerError(error)
        scope.testScheduler.advanceTimeBy(19_999)
        assertFalse(player.playWhenReady)
        scope.testScheduler.advanceTimeBy(2)
        assertTrue(player.playWhenReady)
        player.release()
    }

    @Test
    fun trackListsSkipNoHeightKeepTheBestBitrateCollapseNamesAndPickSpanishByLabel() {
        val player = ExoPlayer.Builder(appContext).build()
        val qualities = mutableStateOf<List<Pair<String, TrackSelectionOverride>>>(emptyList())
        val audio = mutableStateOf<List<Pair<String, TrackSelectionOverride>>>(emptyList())
        val audioLabel = mutableStateOf("")
        val subtitles = mutableStateOf<List<Pair<String, TrackSelectionOverride>>>(emptyList())
        val listener = ExoPlayerListener(
            mutableStateOf(false), player, appContext, "t", mutableStateOf(false), mutableLongStateOf(0), audio,
            mutableStateOf(false), audioLabel, subtitles, mutableStateOf(""), qualities
        )
        fun video(h: Int, rate: Int) = Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H264).setHeight(h).setPeakBitrate(rate).build()
        fun sound(lang: String?, label: String?) = Format.Builder().setSampleMimeType(MimeTypes.AUDIO_AAC).setLanguage(lang).setLabel(label).build()
        fun group(vararg f: Format) = Tracks.Group(TrackGroup(*f), false, IntArray(f.size) { C.FORMAT_HANDLED }, BooleanArray(f.size))
        // Video: the height-0 track is skipped, and of the two 720 tracks only index 2 (bitrate 5)
        // is kept, listed after 1080. Audio: the two "en" tracks collapse to "En", and the one
        // with no language is named by its label. The text track has neither a label nor a
        // language, so it gets a numbered name.
        listener.onTracksChanged(Tracks(listOf(
            group(video(0, 9), video(720, 1), video(720, 5), video(1080, 2)),
            group(sound("en", null), sound("en", "English"), sound(null, "Latino")),
            group(Format.Builder().setSampleMimeType(MimeTypes.TEXT_VTT).build())
        )))
        assertEquals(listOf("1080p", "720p"), qualities.value.map { it.first })
        assertEquals(listOf(2), qualities.value[1].second.trackIndices)
        assertEquals(listOf("En", "Latino"), audio.value.map { it.first })
        // Spanish is chosen by the "Latino" label, so the only override set is audio index 2.
        assertEquals("Latino", audioLabel.value)
        assertEquals(listOf(2), player.trackSelectionParameters.overrides.values.single().trackIndices)
        assertEquals(listOf("Subtítulo 1"), subtitles.value.map { it.first })
        player.release()
    }
}
