/*
 * Plays one stream with libVLC inside Compose. The player is created for the stream URL and
 * released when the URL changes or the view leaves the composition. Headers go to libVLC as its
 * User-Agent and Referer options, software decoding and the live caching (Settings › Playback) as
 * the media's, and audio passthrough as libVLC's own; isPlaying, muted, the aspect ratio and the
 * chosen tracks are applied as they change. Player events are reported back as position, duration,
 * paused and ended (onStateChanged), as the track lists (onTracks), and as a failure message
 * (onError). In passive full-screen mode the view only shows the picture and takes no focus.
 */
package com.crystal.player.ui.player

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.crystal.player.model.PlaybackType
import kotlinx.coroutines.delay
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

@Composable
fun VlcPlayerView(
    streamUrl: String,
    headers: Map<String, String>,
    playbackType: PlaybackType,
    isPlaying: Boolean,
    muted: Boolean,
    passiveFullScreenMode: Boolean,
    onError: () -> Unit,
    aspectRatio: PlayerAspectRatio,
    modifier: Modifier = Modifier,
    startPosition: Long = 0L,
    audioTrackId: Int? = null,
    subtitleTrackId: Int? = null,
    onStateChanged: (position: Long, duration: Long, paused: Boolean, ended: Boolean) -> Unit = { _, _, _, _ -> },
    onTracks: (MediaPlayer) -> Unit = {},
    preferSoftwareDecoding: Boolean = false,
    audioPassthrough: Boolean = false,
    caching: String = "Normal",
) {
    val context = LocalContext.current
    val currentOnError by rememberUpdatedState(onError)
    val currentOnStateChanged by rememberUpdatedState(onStateChanged)
    val currentOnTracks by rememberUpdatedState(onTracks)
    val libVlc = remember(audioPassthrough) {
        LibVLC(context, arrayListOf("--no-drop-late-frames", "--no-skip-frames", if (audioPassthrough) "--spdif" else "--no-spdif"))
    }
    val player = remember(libVlc, streamUrl) { MediaPlayer(libVlc) }
    val layout = remember { VLCVideoLayout(context) }

    DisposableEffect(player) {
        // Registered while it lives, so a new playback can wait until this player is let go.
        val handoff = NativePlayerHandoff.shared.acquirePlayer()
        player.attachViews(layout, null, false, false)
        val media = Media(libVlc, Uri.parse(streamUrl))
        headers.forEach { (name, value) ->
            when {
                name.equals("User-Agent", ignoreCase = true) -> media.addOption(":http-user-agent=$value")
                name.equals("Referer", ignoreCase = true) -> media.addOption(":http-referrer=$value")
            }
        }
        media.setHWDecoderEnabled(!preferSoftwareDecoding, false)
        if (playbackType == PlaybackType.LIVE) {
            media.addOption(":network-caching=" + when (caching) { "Low" -> 500; "High" -> 3000; else -> 1500 })
        }
        player.media = media
        media.release()
        player.setEventListener { event ->
            when (event.type) {
                MediaPlayer.Event.Playing -> {
                    currentOnTracks(player)
                    currentOnStateChanged(player.time, player.length, false, false)
                }
                MediaPlayer.Event.Paused -> currentOnStateChanged(player.time, player.length, true, false)
                MediaPlayer.Event.EndReached -> currentOnStateChanged(player.time, player.length, false, true)
                MediaPlayer.Event.EncounteredError -> currentOnError()
            }
        }
        if (startPosition > 0) player.setTime(startPosition)
        onDispose {
            player.setEventListener(null)
            player.stop()
            player.detachViews()
            player.release()
            NativePlayerHandoff.shared.releasePlayer(handoff)
        }
    }
    DisposableEffect(libVlc) { onDispose { libVlc.release() } }

    LaunchedEffect(player, isPlaying) { if (isPlaying) player.play() else player.pause() }
    LaunchedEffect(player, muted) { player.volume = if (muted) 0 else 100 }
    LaunchedEffect(player, aspectRatio) {
        player.setAspectRatio(
            when (aspectRatio) {
                PlayerAspectRatio.ORIGINAL -> null
                PlayerAspectRatio.WIDE_16_9 -> "16:9"
                PlayerAspectRatio.SQUARE_4_3 -> "4:3"
                PlayerAspectRatio.STRETCH -> "fill"
                PlayerAspectRatio.ZOOM -> "zoom"
            },
        )
    }
    LaunchedEffect(player, audioTrackId) { audioTrackId?.let { player.audioTrack = it } }
    LaunchedEffect(player, subtitleTrackId) { subtitleTrackId?.let { player.spuTrack = it } }
    // While it plays, the position is reported every ten seconds.
    LaunchedEffect(player, isPlaying) {
        while (isPlaying) {
            delay(10_000)
            if (player.isPlaying) currentOnStateChanged(player.time, player.length, false, false)
        }
    }

    AndroidView(
        factory = { layout },
        modifier = if (passiveFullScreenMode) modifier.focusProperties { canFocus = false } else modifier,
    )
}
