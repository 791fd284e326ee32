/*
 * Player screen state: loading and recovery flags, session or live request, start position, error
 * text, neighbour-episode flags and channel preview.
 */
package com.crystal.player.ui.player

import com.crystal.player.model.PlaybackRequest
import com.crystal.player.model.PlaybackSession

data class PlayerUiState(
    val isLoading: Boolean = false,
    val isRecovering: Boolean = false,
    val session: PlaybackSession? = null,
    val liveRequest: PlaybackRequest? = null,
    val initialPosition: Long = 0L,
    val error: String? = null,
    val hasNext: Boolean = false,
    val hasPrevious: Boolean = false,
    val channelPreview: ChannelPreviewState? = null,
    val isPreviewLoading: Boolean = false,
    val isBuffering: Boolean = false,
)
