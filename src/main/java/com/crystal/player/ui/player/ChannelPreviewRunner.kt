/*
 * Builds a preview for one channel in suspending steps, re-checking the same staleness guard after
 * each suspension because UI state and previewGeneration can change while it waits. Its EPG text
 * prefers the cached lastEpgMap entry over the request's own fields. Every outcome writes
 * channelPreview through _uiState.update and re-checks previewGeneration inside the lambda, so a
 * stale run never overwrites a newer preview; cancellation is rethrown.
 */
package com.crystal.player.ui.player

import com.crystal.player.model.PlaybackRequest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

// Debounces a channel preview, waits for the previous native player to be
// released, resolves the stream URL and publishes it in UI state. Each step is
// dropped if a newer preview or a real playback session has taken over.
internal suspend fun PlayerViewModel.runChannelPreview(generation: Long, request: PlaybackRequest) {
    // The 400 ms delay lets rapid channel changes bump previewGeneration so that earlier runs end
    // at the first check.
    delay(400)
    if (
        generation != previewGeneration ||
        _uiState.value.session != null ||
        _uiState.value.liveRequest != null ||
        _uiState.value.isLoading
    ) {
        return
    }
    val channelId = request.channelId
    val cachedProgram = channelId?.let(lastEpgMap::get)
    val name = request.title
    // Example: with no cached program and no liveEpgTitle, nowPlaying falls back to the request
    // subtitle.
    val nowPlaying = cachedProgram?.title ?: request.liveEpgTitle ?: request.subtitle
    val description = cachedProgram?.description ?: request.liveEpgDescription
    val pending = ChannelPreviewState(
        channelId = channelId,
        channelName = name,
        nowPlaying = nowPlaying,
        description = description,
    )
    try {
        val released = NativePlayerHandoff.shared.awaitPlayerRelease()
        // A false result is turned into an exception so the catch below shows the pending preview
        // in its loading state.
        if (!released) {
            throw IllegalStateException("Previous preview is still releasing")
        }
        if (
            generation != previewGeneration ||
            _uiState.value.session != null ||
            _uiState.value.liveRequest != null ||
            _uiState.value.isLoading
        ) {
            return
        }
        val resolvedUrl = resolveStreamUrl(request)
        if (
            generation != previewGeneration ||
            _uiState.value.session != null ||
            _uiState.value.liveRequest != null ||
            _uiState.value.isLoading
        ) {
            return
        }
        // A null or blank URL leaves the preview pending, with isPreviewLoading true and no stream.
        if (resolvedUrl.isNullOrBlank()) {
            _uiState.update { current ->
                if (generation != previewGeneration) current else current.copy(
                    channelPreview = pending,
                    isPreviewLoading = true,
                )
            }
        } else {
            _uiState.update { current ->
                if (generation != previewGeneration) current else current.copy(
                    channelPreview = ChannelPreviewState(
                        channelId = pending.channelId,
                        channelName = pending.channelName,
                        nowPlaying = pending.nowPlaying,
                        description = pending.description,
                        streamUrl = resolvedUrl,
                        headers = buildPlaybackHeaders(resolvedUrl, isJellyfin = false),
                    ),
                    isPreviewLoading = false,
                )
            }
        }
    } catch (error: CancellationException) {
        // Rethrown so coroutine cancellation is not swallowed by the generic catch below.
        throw error
    } catch (_: Exception) {
        _uiState.update { current ->
            if (generation != previewGeneration) current else current.copy(
                channelPreview = pending,
                isPreviewLoading = true,
            )
        }
    }
}
