/*
 * Mirrors player events into Compose state shared with the player UI: playing and buffering flags,
 * the duration, and the audio, subtitle and quality track lists with the label of the active
 * track. Each track change rebuilds all three lists from the current Tracks. The first time audio
 * tracks appear, the listener may also change the player's selection to a Spanish track. End of
 * playback resets the saved position.
 */
package com.android.firego

import android.content.Context
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import java.util.Locale

/**
 * The listener only writes its state holders, except defaultAudioAppliedState and qualitiesState,
 * which it also reads to decide on one-time behaviour.
 */
internal class ExoPlayerListener(
    private val isPlayingState: MutableState<Boolean>,
    private val exoPlayer: ExoPlayer,
    private val context: Context,
    private val title: String,
    private val isBufferingState: MutableState<Boolean>,
    private val durationState: MutableLongState,
    private val audioTracksState: MutableState<List<Pair<String, TrackSelectionOverride>>>,
    private val defaultAudioAppliedState: MutableState<Boolean>,
    private val currentSelectedAudioLabelState: MutableState<String>,
    private val subtitleTracksState: MutableState<List<Pair<String, TrackSelectionOverride>>>,
    private val currentSelectedSubtitleLabelState: MutableState<String>,
    private val qualitiesState: MutableState<List<Pair<String, TrackSelectionOverride>>>
) : Player.Listener {
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        isPlayingState.value = isPlaying
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        // Controlar estado del buffering
        isBufferingState.value = playbackState == Player.STATE_BUFFERING
        
        if (playbackState == Player.STATE_READY) {
            // Actualizar la duración
            durationState.longValue = exoPlayer.duration
        }
        if (playbackState == Player.STATE_ENDED) {
            // Al finalizar, reiniciar la posición guardada y sincronizar continuar viendo
            PrefManager.savePlaybackPosition(context, title, 0L, 0L)
            syncContinueWatching(context, title, exoPlayer.duration, exoPlayer.duration)
        }
    }

    override fun onTracksChanged(tracks: Tracks) {
        // Por cada altura se guarda la pista de mayor bitrate
        val videoBestTracks = mutableMapOf<Int, Pair<Int, TrackSelectionOverride>>()
        val audioList = mutableListOf<Pair<String, TrackSelectionOverride>>()
        val subtitleList = mutableListOf<Pair<String, TrackSelectionOverride>>()

        // Indexes audioList, not a track group; -1 means no Spanish track has been found.
        var defaultAudioIndex = -1
        var defaultAudioIsSpanish = false
        // Both fallbacks end up holding the name of the last track the player reports as selected,
        // or keep these defaults when none is.
        var defaultAudioLabelFallback = "Español"
        var currentSelectedSubtitleLabelFallback = "Apagado"

        for (group in tracks.groups) {
            if (group.type == C.TRACK_TYPE_VIDEO) {
                for (i in 0 until group.length) {
                    val format = group.getTrackFormat(i)
                    if (format.height > 0) {
                        val existing = videoBestTracks[format.height]
                        // Bitrate decides between tracks of the same height, even across groups:
                        // 1080 at 5000000 then 1080 at 8000000 keeps the second. Equal bitrates
                        // keep the first one seen.
                        if (existing == null || format.bitrate > existing.first) {
                            videoBestTracks[format.height] = Pair(
                                format.bitrate,
                                TrackSelectionOverride(group.mediaTrackGroup, listOf(i))
                            )
                        }
                    }
                }
            }
            if (group.type == C.TRACK_TYPE_AUDIO) {
                for (i in 0 until group.length) {
                    val format = group.getTrackFormat(i)
                    // Audio prefers language over label, while subtitles below use the reverse
                    // order.
                    val rawLang = format.language ?: format.label ?: "und"
                    // A blank or "und" name is numbered by the list size before adding, so an
                    // unnamed track after two named ones becomes "Audio 3".
                    val name = if (rawLang != "und" && rawLang.isNotBlank())
                        rawLang.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
                    else
                        "Audio ${audioList.size + 1}"

                    val override = TrackSelectionOverride(group.mediaTrackGroup, listOf(i))
                    audioList.add(Pair(name, override))
                    if (group.isTrackSelected(i)) {
                        defaultAudioLabelFallback = name
                    }

                    // Recordar la primera pista de audio en español
                    if (!defaultAudioIsSpanish) {
                        val lang = (format.language ?: "").lowercase()
                        val label = (format.label ?: "").lowercase()
                        // Matches the codes es and spa, regional tags such as es-MX, or a label
                        // containing one of the words. The check stops after the first match, so
                        // only the first Spanish track counts.
                        val isSpanish = lang == "es" || lang == "spa" || lang.startsWith("es-") ||
                            listOf("español", "espanol", "castellano", "latino").any { label.contains(it) }
                        if (isSpanish) {
                            defaultAudioIsSpanish = true
                            defaultAudioIndex = audioList.size - 1
                        }
                    }
                }
            }
            if (group.type == C.TRACK_TYPE_TEXT) {
                for (i in 0 until group.length) {
                    val format = group.getTrackFormat(i)
                    val rawLang = format.label ?: format.language ?: "und"
                    val name = if (rawLang != "und" && rawLang.isNotBlank())
                        rawLang.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
                    else
                        "Subtítulo ${subtitleList.size + 1}"
                    subtitleList.add(Pair(name, TrackSelectionOverride(group.mediaTrackGroup, listOf(i))))
                    if (group.isTrackSelected(i)) {
                        currentSelectedSubtitleLabelFallback = name
                    }
                }
            }
        }

        if (audioList.isNotEmpty()) {
            // Entries with a repeated name are dropped, keeping the first. defaultAudioIndex below
            // still indexes the full audioList.
            audioTracksState.value = audioList.distinctBy { it.first }
            // El audio en español se aplica por defecto una sola vez
            if (!defaultAudioAppliedState.value) {
                // The flag is set before the override is applied, so the track change that the new
                // selection causes does not apply it again.
                defaultAudioAppliedState.value = true
                if (defaultAudioIsSpanish && defaultAudioIndex >= 0) {
                    val spanishLabel = audioList[defaultAudioIndex].first
                    // Compared by name only, so a selected track that shares the Spanish label
                    // counts as already chosen and needs no override.
                    if (spanishLabel != defaultAudioLabelFallback) {
                        val params = exoPlayer.trackSelectionParameters.buildUpon()
                            .setOverrideForType(audioList[defaultAudioIndex].second)
                            .build()
                        exoPlayer.trackSelectionParameters = params
                        currentSelectedAudioLabelState.value = spanishLabel
                    } else {
                        currentSelectedAudioLabelState.value = defaultAudioLabelFallback
                    }
                } else {
                    currentSelectedAudioLabelState.value = defaultAudioLabelFallback
                }
            } else {
                currentSelectedAudioLabelState.value = defaultAudioLabelFallback
            }
        }
        if (subtitleList.isNotEmpty()) {
            subtitleTracksState.value = subtitleList.distinctBy { it.first }
            // When the text type is disabled, the label reads "Apagado", even if a subtitle track
            // is reported as selected.
            val isTextDisabled = exoPlayer.trackSelectionParameters.disabledTrackTypes.contains(C.TRACK_TYPE_TEXT)
            currentSelectedSubtitleLabelState.value = if (isTextDisabled) "Apagado" else currentSelectedSubtitleLabelFallback
        }
        // Built only once: after the list is filled, later track changes never replace it.
        if (videoBestTracks.isNotEmpty() && qualitiesState.value.isEmpty()) {
            // Labels are heights plus "p", such as "720p". Sorting strips the "p" to sort by
            // number, giving 1080p, 720p, 480p.
            qualitiesState.value = videoBestTracks.map { Pair("${it.key}p", it.value.second) }.sortedByDescending { it.first.replace("p", "").toInt() }
        }
    }
}
