/*
 * Plays video in its own activity. PlayerActivity takes the source from the intent extras or from
 * PlaybackManager and composes PlayerScreen under a key, so moving to the next episode rebuilds
 * the whole screen. PlayerScreen creates one ExoPlayer and attaches listeners for playback state,
 * retries, network changes and the episode end. It saves the position every five seconds while
 * playing, on pause and on leaving. A direct video URL plays at once; other servers are probed,
 * and a page without a known stream goes to a hidden sniffer WebView and, after a timeout, to a
 * visible one.
 */
package com.android.firego

import android.content.pm.ActivityInfo
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONArray


/** Which list the player's side menu shows. */
enum class LateralMenuState { MAIN, AUDIO, SUBS, QUALITY, SPEED, SERVERS }

/** One row of the side menu; a selected row carries a check mark. */
@Composable
fun MenuRowItem(text: String, isSelected: Boolean = false, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text, color = if (isSelected) Color.White else Color.LightGray, fontSize = 15.sp, modifier = Modifier.weight(1f))
        if (isSelected) Icon(Icons.Default.Check, contentDescription = null, tint = Color(0xFFE50914))
    }
}

/**
 * Hosts the player: the "URL" extra titled "TITLE" when given, else PlaybackManager's current item,
 * which goes on to the next episode at the end.
 */
class PlayerActivity : ComponentActivity() {
    /** The one player, released when the screen goes (ExoPlayerDisposable). */
    val exoPlayerState = mutableStateOf<ExoPlayer?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a URL extra the item comes from PlaybackManager; only then does the player move
        // to the next episode and update continue-watching.
        val extraUrl = intent.getStringExtra("URL")
        val fromManager = extraUrl == null
        setContent {
            FireGoTheme {
                var source by remember {
                    // Each extra falls back on its own: a URL extra with no TITLE still takes
                    // PlaybackManager's current title.
                    mutableStateOf((extraUrl ?: PlaybackManager.currentUrl) to (intent.getStringExtra("TITLE") ?: PlaybackManager.currentTitle))
                }
                // A new source disposes the whole PlayerScreen and composes a fresh one, so the
                // player, server choice, labels and saved start position all restart for the next
                // episode.
                key(source) {
                    // Advances PlaybackManager first and then copies its new item into source,
                    // which is what changes the key.
                    PlayerScreen(this, source.first, source.second, fromManager, onNextEpisode = {
                        PlaybackManager.nextEpisode()
                        source = PlaybackManager.currentUrl to PlaybackManager.currentTitle
                    })
                }
            }
        }
    }
}

/** A server list from PlaybackManager's JSON array of {"server","url"}, or one server for a plain URL. */
fun parseServers(url: String): List<ServerOptionModel> =
    if (url.trimStart().startsWith("[")) {
        // The trimmed text only detects an array. Missing fields become empty strings through
        // optString, and text that starts with '[' but isn't valid JSON makes JSONArray throw out
        // of this function. One object with server and url gives a one-entry list.
        JSONArray(url).let { arr -> (0 until arr.length()).map { arr.getJSONObject(it).let { o -> ServerOptionModel(o.optString("server"), o.optString("url")) } } }
    } else {
        // Any other text is treated as a single URL under a fixed name.
        listOf(ServerOptionModel("Servidor 1", url))
    }

/**
 * PLAYER plays in ExoPlayer, SNIFFING looks for a stream in a hidden page, WEBPAGE shows the page
 * itself.
 */
private enum class PlayerMode { PLAYER, SNIFFING, WEBPAGE }

/**
 * Built once at file level: a 24 by 24 dp white vector used for the pause state.
 */
private val PauseIcon = ImageVector.Builder("Pause", 24.dp, 24.dp, 24f, 24f)
    .addPath(PathParser().parsePathString("M6,19h4V5H6v14z M14,5v14h4V5h-4z").toNodes(), fill = SolidColor(Color.White))
    .build()

@OptIn(UnstableApi::class)
@Composable
private fun PlayerScreen(activity: PlayerActivity, url: String, title: String, fromManager: Boolean, onNextEpisode: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val exoPlayerState = activity.exoPlayerState
    // Reparsed only when url changes, which within one PlayerScreen it never does, since a new
    // source recreates the screen.
    val servers = remember(url) { parseServers(url) }
    var serverIndex by remember { mutableIntStateOf(0) }
    var mode by remember { mutableStateOf(PlayerMode.PLAYER) }
    var pageUrl by remember { mutableStateOf("") }
    val isPlaying = remember { mutableStateOf(false) }
    val isBuffering = remember { mutableStateOf(true) }
    val duration = remember { mutableLongStateOf(0L) }
    val retryAttempt = remember { mutableStateOf(0) }
    val audioTracks = remember { mutableStateOf<List<Pair<String, TrackSelectionOverride>>>(emptyList()) }
    val defaultAudioApplied = remember { mutableStateOf(false) }
    val audioLabel = remember { mutableStateOf("") }
    val subtitleTracks = remember { mutableStateOf<List<Pair<String, TrackSelectionOverride>>>(emptyList()) }
    val subtitleLabel = remember { mutableStateOf("Apagado") }
    val qualities = remember { mutableStateOf<List<Pair<String, TrackSelectionOverride>>>(emptyList()) }
    val qualityLabel = remember { mutableStateOf("Automática") }
    val lateralMenuState = remember { mutableStateOf(LateralMenuState.MAIN) }
    var menuOpen by remember { mutableStateOf(false) }
    var isFullscreen by remember { mutableStateOf(false) }
    val customView = remember { mutableStateOf<View?>(null) }
    // Closing the menu also returns it to the main list, so it reopens there.
    val setLateralMenuOpen: (Boolean) -> Unit = { open ->
        menuOpen = open
        if (!open) lateralMenuState.value = LateralMenuState.MAIN
    }
    val speeds = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)

    // Builds the player once, with an HTTP source that uses the sniffer user agent and follows
    // redirects between http and https; ExoPlayerDisposable handles its release.
    DisposableEffect(Unit) {
        val http = DefaultHttpDataSource.Factory().setUserAgent(SnifferConfig.USER_AGENT).setAllowCrossProtocolRedirects(true)
        exoPlayerState.value = ExoPlayer.Builder(context)
            .setMediaSourceFactory(DefaultMediaSourceFactory(DefaultDataSource.Factory(context, http)))
            .build()
        ExoPlayerDisposable(exoPlayerState)
    }
    // Effects run after composition, so the first pass returns here with nothing drawn; setting
    // the state above recomposes with the player.
    val player = exoPlayerState.value ?: return

    DisposableEffect(player) {
        player.addListener(ExoPlayerListener(isPlaying, player, context, title, isBuffering, duration, audioTracks, defaultAudioApplied, audioLabel, subtitleTracks, subtitleLabel, qualities))
        player.addListener(MobileVideoPlayerListener(isBuffering, retryAttempt, scope, exoPlayerState))
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                // At the end, only manager-driven playback with a next episode moves on; playback
                // opened with a URL extra just stops.
                if (state == Player.STATE_ENDED && fromManager && PlaybackManager.hasNextEpisode()) onNextEpisode()
            }
        })
        NoopDisposable()
    }
    DisposableEffect(player) {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        val callback = ConnectivityCallback(player, isBuffering)
        // Skipped when the service is unavailable; the callback receives the player and the
        // buffering flag.
        connectivity?.registerDefaultNetworkCallback(callback)
        NetworkDisposable(connectivity, callback)
    }

    // Where the title was left: saved while playing, on pause and on leaving, then resumed from.
    val startAt = remember { PrefManager.getPlaybackPosition(context, title) }
    // Skips ended and zero positions, so a finished or unstarted title doesn't overwrite its saved
    // place. Duration is clamped at zero because Media3 reports an unknown duration as a negative
    // value.
    val savePosition = {
        if (player.playbackState != Player.STATE_ENDED && player.currentPosition > 0) {
            PrefManager.savePlaybackPosition(context, title, player.currentPosition, player.duration.coerceAtLeast(0))
            // Only manager-driven playback updates continue-watching; playback opened with a URL
            // extra does not.
            if (fromManager) syncContinueWatching(context, title, player.currentPosition, player.duration)
        }
    }
    DisposableEffect(player) {
        val handler = Handler(Looper.getMainLooper())
        val tick = object : Runnable {
            override fun run() {
                if (player.isPlaying) savePosition()
                // Reschedules itself every five seconds whether or not the player is playing; only
                // the save is conditional.
                handler.postDelayed(this, 5_000)
            }
        }
        handler.postDelayed(tick, 5_000)
        val pauseSaver = object : Player.Listener {
            // Any stop of playback, such as a pause, buffering or the end, triggers a save;
            // savePosition then skips the ended case.
            override fun onIsPlayingChanged(playing: Boolean) { if (!playing) savePosition() }
        }
        player.addListener(pauseSaver)
        // Stops the timer and the pause listener first, then saves once more so leaving the screen
        // keeps the latest place.
        onDispose {
            handler.removeCallbacks(tick)
            player.removeListener(pauseSaver)
            savePosition()
        }
    }

    // Returns to PLAYER mode and keeps the current position when switching servers mid-play, while
    // a fresh player starts from the saved one; e.g. a server switch at 12 minutes resumes the new
    // stream at 12 minutes.
    val play = { streamUrl: String, mimeType: String? ->
        mode = PlayerMode.PLAYER
        val position = if (player.currentPosition > 0) player.currentPosition else startAt
        player.setMediaItem(MediaItem.Builder().setUri(streamUrl).setMimeType(mimeType).build(), position)
        player.prepare()
        player.playWhenReady = true
    }
    // Empty when serverIndex is past the end of the list, as with an empty JSON array.
    val serverUrl = servers.getOrNull(serverIndex)?.url.orEmpty()
    // Keyed on the URL, so picking another server reruns resolution, while picking one with the
    // same URL does not.
    LaunchedEffect(serverUrl) {
        if (SnifferConfig.isDirectVideoUrl(serverUrl)) {
            // A null MIME type leaves ExoPlayer to infer the format from the URL.
            play(serverUrl, null)
            return@LaunchedEffect
        }
        // The player is driven from the main thread only.
        val probe = withContext(Dispatchers.Main) { probeStream(serverUrl) }
        // Falls back to the server URL when the probe resolves nothing.
        val resolved = probe.resolvedUrl ?: serverUrl
        when (probe.type) {
            // HLS and DASH get explicit MIME types because the resolved URL need not show the
            // format; any other type plays with the format left to ExoPlayer.
            StreamProbe.Type.HLS -> play(resolved, MimeTypes.APPLICATION_M3U8)
            StreamProbe.Type.DASH -> play(resolved, MimeTypes.APPLICATION_MPD)
            // A web page is handed to the hidden sniffer.
            StreamProbe.Type.WEBPAGE -> { pageUrl = resolved; mode = PlayerMode.SNIFFING }
            else -> play(resolved, null)
        }
    }
    // Keyed on mode and page, so a found stream or a new page cancels the wait; the visible page
    // appears only if sniffing is still running after the timeout.
    LaunchedEffect(mode, pageUrl) {
        if (mode == PlayerMode.SNIFFING) {
            delay(SnifferConfig.SNIFF_TIMEOUT_MS)
            mode = PlayerMode.WEBPAGE
        }
    }

    BackHandler(enabled = menuOpen) { setLateralMenuOpen(false) }
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // The factory runs once, attaching one SurfaceView to the player behind every overlay.
        AndroidView(factory = { SurfaceView(it).also { view -> player.setVideoSurfaceView(view) } }, modifier = Modifier.fillMaxSize())
        when (mode) {
            // Kept at 1 dp so the page loads out of sight. A found stream goes through play, which
            // switches back to PLAYER and removes this view, while an error goes straight to the
            // visible page.
            PlayerMode.SNIFFING -> VideoSnifferView(
                serverUrl = pageUrl,
                onVideoFound = { videoUrl, _ -> play(videoUrl, null) },
                onSniffError = { mode = PlayerMode.WEBPAGE },
                modifier = Modifier.size(1.dp)
            )
            PlayerMode.WEBPAGE -> AndroidView(
                factory = {
                    WebView(it).apply {
                        @Suppress("SetJavaScriptEnabled")
                        settings.javaScriptEnabled = true
                        settings.userAgentString = SnifferConfig.USER_AGENT
                        // When the client finds a stream, play switches to PLAYER, which removes
                        // this WebView.
                        webViewClient = ExtractionWebViewClient(isExtracting = true) { found -> play(found, null) }
                        // Page fullscreen views land in customView, which is drawn over everything
                        // below.
                        webChromeClient = FullscreenChromeClient(customView)
                        loadUrl(pageUrl)
                    }
                },
                modifier = Modifier.fillMaxSize()
            )
            PlayerMode.PLAYER -> Unit
        }
        customView.value?.let { view -> AndroidView(factory = { view }, modifier = Modifier.fillMaxSize()) }
        // The spinner follows ExoPlayer's buffering, so it is hidden while a page is sniffed or
        // shown.
        if (isBuffering.value && mode == PlayerMode.PLAYER) {
            CircularProgressIndicator(color = Color(0xFFE50914), modifier = Modifier.align(Alignment.Center))
        }
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(title, color = Color.White, fontSize = 16.sp, modifier = Modifier.weight(1f).padding(start = 8.dp))
            // Fullscreen locks to sensor landscape and hides the system bars; leaving it restores
            // free orientation and shows them.
            IconButton(onClick = {
                isFullscreen = !isFullscreen
                activity.requestedOrientation = if (isFullscreen) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                WindowCompat.getInsetsController(activity.window, activity.window.decorView).run {
                    if (isFullscreen) hide(WindowInsetsCompat.Type.systemBars()) else show(WindowInsetsCompat.Type.systemBars())
                }
            }) { FullscreenToggleIcon(isFullscreen)() }
            IconButton(onClick = { setLateralMenuOpen(true) }) { Icon(Icons.Default.Settings, contentDescription = "Ajustes", tint = Color.White) }
        }
        // The tap reads the player directly, while the icon follows the isPlaying state passed to
        // the listener.
        IconButton(
            onClick = { if (player.isPlaying) player.pause() else player.play() },
            modifier = Modifier.align(Alignment.Center).size(64.dp)
        ) {
            Icon(if (isPlaying.value) PauseIcon else Icons.Default.PlayArrow, contentDescription = if (isPlaying.value) "Pausa" else "Reproducir", tint = Color.White)
        }
        if (menuOpen) {
            LazyColumn(Modifier.align(Alignment.CenterEnd).fillMaxHeight().width(260.dp).background(Color(0xEE141414))) {
                when (lateralMenuState.value) {
                    LateralMenuState.MAIN -> {
                        item { AudioItem(lateralMenuState)(this) }
                        item { SubtitlesItem(lateralMenuState)(this) }
                        item { QualityItem(lateralMenuState)(this) }
                        item { SpeedItem(lateralMenuState)(this) }
                        item { with(ServersMenuItem(lateralMenuState)) { ServersMenuItem() } }
                    }
                    // A row is checked when its label equals the current label, so two tracks with
                    // the same label both show the check.
                    LateralMenuState.AUDIO -> items(audioTracks.value) { audio ->
                        MenuRowItem(audio.first, audio.first == audioLabel.value, AudioOptionAction(player, audio, setLateralMenuOpen, audioLabel))
                    }
                    LateralMenuState.SUBS -> {
                        // The off choice comes first, above the detected subtitle tracks.
                        item { with(SubtitleOffItem(subtitleLabel, player, setLateralMenuOpen)) { SubtitleOffItem() } }
                        items(subtitleTracks.value) { subtitle ->
                            MenuRowItem(subtitle.first, subtitle.first == subtitleLabel.value, SubtitleSelectAction(player, subtitle, setLateralMenuOpen, subtitleLabel))
                        }
                    }
                    LateralMenuState.QUALITY -> {
                        item { AutoQualityItem(qualityLabel, player, setLateralMenuOpen)(this) }
                        items(qualities.value) { quality ->
                            MenuRowItem(quality.first, quality.first == qualityLabel.value, QualityOptionAction(player, quality, setLateralMenuOpen, qualityLabel))
                        }
                    }
                    LateralMenuState.SPEED -> items(speeds.size) { SpeedItems(speeds, player, setLateralMenuOpen)(this, it) }
                    // Choosing a server sets serverIndex, which changes serverUrl and reruns the
                    // resolution effect.
                    LateralMenuState.SERVERS -> items(servers.size) {
                        ServerItems(servers, serverIndex, { index -> serverIndex = index }, setLateralMenuOpen)(this, it)
                    }
                }
            }
        }
    }
}
