/*
 * The full-screen player over the app while a playback is open: the stream in VlcPlayerView, a
 * spinner while it opens or recovers, and the error with its Retry. Player events go back to the
 * view model, which saves progress and runs live recovery.
 */
package com.crystal.player.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.crystal.player.ui.ErrorOverlay
import com.crystal.player.ui.retryPlaybackReference
import com.crystal.player.ui.settings.SettingsUiState
import com.crystal.player.ui.t

@Composable
fun PlayerScreen(playerViewModel: PlayerViewModel, settings: SettingsUiState) {
    val state by playerViewModel.uiState.collectAsState()
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        val session = state.session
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
                onError = {
                    playerViewModel.playbackFailed(last[0], last[1], "Playback failed")
                },
                aspectRatio = PlayerAspectRatio.ORIGINAL,
                modifier = Modifier.fillMaxSize(),
                startPosition = state.initialPosition,
                onStateChanged = { position, duration, paused, ended ->
                    last[0] = position
                    last[1] = duration
                    playerViewModel.playbackStateChanged(position, duration, paused, ended)
                },
            )
            Text(
                session.title,
                color = Color.White,
                style = MaterialTheme.typography.titleLarge,
                modifier = Modifier.align(Alignment.TopStart).padding(24.dp),
            )
        }
        if (state.isLoading || state.isBuffering || state.isRecovering) {
            CircularProgressIndicator(Modifier.align(Alignment.Center))
        }
        state.error?.let { message ->
            ErrorOverlay(message = message, onRetry = retryPlaybackReference(playerViewModel))
        }
    }
}
