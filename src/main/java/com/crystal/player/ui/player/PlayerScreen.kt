/*
 * The full-screen player over the app while a playback is open: the stream in VlcPlayerView, a
 * spinner while it opens or recovers, and the error with its Retry. Live channels show their
 * programme with its progress and move up and down the channel list (also with the remote's up and
 * down keys); episodes move to the next or previous one. The audio, subtitle and aspect-ratio
 * menus act on the player. Player events go back to the view model, which saves progress and runs
 * live recovery.
 */
package com.crystal.player.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusTarget
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.crystal.player.R
import com.crystal.player.model.PlaybackType
import com.crystal.player.ui.ErrorOverlay
import com.crystal.player.ui.LocalDeviceTime
import com.crystal.player.ui.retryPlaybackReference
import com.crystal.player.ui.settings.SettingsUiState
import com.crystal.player.ui.t

@Composable
private fun TrackMenu(label: String, options: List<VlcTrackOption>, onSelect: (Int) -> Unit) {
    var open by remember { mutableStateOf(false) }
    Box {
        TextButton(onClick = { open = true }, enabled = options.isNotEmpty()) { Text(label, color = Color.White) }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            options.forEach { option ->
                DropdownMenuItem(text = { Text(option.label) }, onClick = { onSelect(option.trackId); open = false })
            }
        }
    }
}

@Composable
fun PlayerScreen(playerViewModel: PlayerViewModel, settings: SettingsUiState) {
    val state by playerViewModel.uiState.collectAsState()
    var aspectRatio by remember { mutableStateOf(PlayerAspectRatio.ORIGINAL) }
    var aspectMenu by remember { mutableStateOf(false) }
    var tracks by remember { mutableStateOf<VlcTrackSnapshot?>(null) }
    var audioTrack by remember { mutableStateOf<Int?>(null) }
    var subtitleTrack by remember { mutableStateOf<Int?>(null) }
    val session = state.session
    val isLive = session?.type == PlaybackType.LIVE
    val offLabel = t("Off", "Wyłączone")
    // The remote's focus: the player holds it from its opening until its controls show, then its
    // first control takes it. AppNavigation keeps it from the screen under the player.
    val playerFocus = remember { FocusRequester() }
    val controlsFocus = remember { FocusRequester() }
    LaunchedEffect(Unit) { playerFocus.requestFocus() }
    LaunchedEffect(session != null) { if (session != null) controlsFocus.requestFocus() }

    Box(
        Modifier.fillMaxSize().background(Color.Black).onPreviewKeyEvent { event ->
            if (event.type != KeyEventType.KeyDown || !isLive) return@onPreviewKeyEvent false
            when (event.key) {
                Key.DirectionUp -> { playerViewModel.switchToPrevious(); true }
                Key.DirectionDown -> { playerViewModel.switchToNext(); true }
                else -> false
            }
        }.focusRequester(playerFocus).focusProperties { canFocus = session == null && state.error == null }.focusTarget(),
    ) {
        if (session != null) {
            // The last reported position and duration, for the failure report.
            val last = remember(session) { LongArray(2) }
            VlcPlayerView(
                streamUrl = session.streamUrl,
                headers = session.headers,
                playbackType = session.type,
                isPlaying = !state.isLoading,
                muted = false,
                passiveFullScreenMode = false,
                onError = { playerViewModel.playbackFailed(last[0], last[1], "Playback failed") },
                aspectRatio = aspectRatio,
                modifier = Modifier.fillMaxSize(),
                startPosition = state.initialPosition,
                audioTrackId = audioTrack,
                subtitleTrackId = subtitleTrack,
                onStateChanged = { position, duration, paused, ended ->
                    last[0] = position
                    last[1] = duration
                    playerViewModel.playbackStateChanged(position, duration, paused, ended)
                },
                onTracks = { player ->
                    val snapshot = VlcTrackSelector.readTrackSnapshot(player, offLabel)
                    tracks = snapshot
                    if (snapshot != null) {
                        audioTrack = VlcTrackSelector.selectPreferredAudioTrackId(snapshot.audioOptions, settings.preferredAudioLanguage, snapshot.activeAudioTrackId)
                        subtitleTrack = VlcTrackSelector.selectPreferredSubtitleTrackId(snapshot.subtitleOptions, settings.preferredSubtitleLanguage, isLive)
                    }
                },
                preferSoftwareDecoding = session.preferSoftwareDecoding,
                audioPassthrough = session.audioPassthrough,
                caching = settings.playbackCaching,
            )
            Column(
                Modifier.align(Alignment.BottomStart).fillMaxWidth().background(Color.Black.copy(alpha = 0.6f)).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(session.title, color = Color.White, style = MaterialTheme.typography.titleLarge)
                session.subtitle?.let { Text(it, color = Color.White) }
                if (isLive && session.liveEpgStopTimestamp > session.liveEpgStartTimestamp) {
                    val now = LocalDeviceTime.current.epochSeconds
                    LinearProgressIndicator(
                        progress = { EpgProgressCalculator.calculateEpgProgress(session.liveEpgStartTimestamp, session.liveEpgStopTimestamp, now) },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                Row(Modifier.focusRequester(controlsFocus).focusGroup(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    if (state.hasPrevious || isLive) {
                        TextButton(onClick = playerViewModel::switchToPrevious) {
                            Text(if (isLive) t("Previous channel", "Poprzedni kanał") else t("Previous episode", "Poprzedni odcinek"), color = Color.White)
                        }
                    }
                    if (state.hasNext || isLive) {
                        TextButton(onClick = playerViewModel::switchToNext) {
                            Text(if (isLive) t("Next channel", "Następny kanał") else t("Next episode", "Następny odcinek"), color = Color.White)
                        }
                    }
                    TrackMenu(t("Audio", "Dźwięk"), tracks?.audioOptions.orEmpty()) { audioTrack = it }
                    TrackMenu(t("Subtitles", "Napisy"), tracks?.subtitleOptions.orEmpty()) { subtitleTrack = it }
                    Box {
                        IconButton(onClick = { aspectMenu = true }) {
                            Icon(painterResource(R.drawable.ic_aspect_ratio), contentDescription = t("Aspect ratio", "Proporcje obrazu"), tint = Color.Unspecified)
                        }
                        DropdownMenu(expanded = aspectMenu, onDismissRequest = { aspectMenu = false }) {
                            PlayerAspectRatio.values().forEach { ratio ->
                                DropdownMenuItem(text = { Text(ratio.name) }, onClick = { aspectRatio = ratio; aspectMenu = false })
                            }
                        }
                    }
                }
            }
        }
        if (state.isLoading || state.isBuffering || state.isRecovering) {
            CircularProgressIndicator(Modifier.align(Alignment.Center))
        }
        state.error?.let { message ->
            ErrorOverlay(message = message, onRetry = retryPlaybackReference(playerViewModel))
        }
    }
}
