/*
 * Opens playback of the channel whose id matches, once channels are loaded, passing the TV view
 * model's request and the full channel list.
 */
package com.crystal.player.ui

import androidx.compose.runtime.State

import com.crystal.player.ui.player.PlayerViewModel
import com.crystal.player.ui.tv.TvUiState
import com.crystal.player.ui.tv.TvViewModel

@Suppress("ParameterListIndentation")
internal fun autoPlayChannel(
    onAutoPlayHandled: () -> Unit,
    uiState: State<TvUiState>,
    channelId: String,
    playerViewModel: PlayerViewModel,
    viewModel: TvViewModel
) {
    // An empty list means nothing has loaded yet, so neither playback nor onAutoPlayHandled runs.
    if (uiState.value.channels.isNotEmpty()) {
        val channel = uiState.value.channels.firstOrNull { it.id == channelId }
        if (channel != null) {
            openPlayback(
                playerViewModel,
                viewModel.buildPlaybackRequest(channel),
                uiState.value.channels
            )
        }
        // Runs even when no channel has channelId.
        onAutoPlayHandled()
    }
}
