/*
 * Turns a playback request into a published PlaybackSession, or into an error state. It waits for
 * the previous player to be released, resolves the stream URL and picks a start position. It then
 * checks that the Jellyfin account is unchanged and reads the user's audio, subtitle and decoding
 * preferences. Every step yields to newer requests: when playbackGeneration has moved past the
 * given generation, the call returns without touching state. Other failures try live recovery for
 * live streams. If recovery is not possible, the session is cleared and an error message is shown.
 */
package com.crystal.player.ui.player

import android.content.Context
import android.util.Log
import com.crystal.player.jellyfin.JellyfinMapper
import com.crystal.player.model.PlaybackRequest
import com.crystal.player.model.PlaybackSession
import com.crystal.player.model.PlaybackType
import com.crystal.player.model.SeriesEpisodeRef
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

internal suspend fun PlayerViewModel.openPlaybackSession(
    request: PlaybackRequest,
    resumePosition: Long?,
    episodeList: List<SeriesEpisodeRef>?,
    recoveryAttempt: Boolean,
    allowLiveRecovery: Boolean,
    keepLiveSession: Boolean,
    refreshLiveSource: Boolean,
    generation: Long
) {
    try {
        // The one-second pause applies only to live recovery attempts, giving the stream time
        // before reconnecting.
        if (recoveryAttempt && allowLiveRecovery) delay(1000L)
        if (!keepLiveSession) {
            // A timed-out release becomes an IOException, so it takes the general failure path,
            // including live recovery.
            if (!NativePlayerHandoff.shared.awaitPlayerRelease()) {
                throw IOException("Previous player release timed out")
            }
        }

        val streamUrl = resolveStreamUrl(request, refreshLiveSource)
        val isJellyfin = request.mediaId?.let { JellyfinMapper.isJellyfinId(it) } == true
        val requestedJellyfinKey = if (isJellyfin) jellyfinPlaybackRepository.getSessionKey() else null
        // Priority: explicit resume position, then the Jellyfin server's resume point for that
        // session key, then local watch progress, else 0.
        val startPosition = when {
            resumePosition != null -> resumePosition
            isJellyfin -> {
                val uuid = JellyfinMapper.extractUuid(request.mediaId!!)
                jellyfinPlaybackRepository.getResumePositionMs(uuid, requestedJellyfinKey) ?: 0L
            }
            else -> request.mediaId?.let { repository.getWatchProgress(it)?.position } ?: 0L
        }
        // A newer playback request has superseded this one
        if (generation != playbackGeneration) return
        // A null or blank URL is raised as an IOException so it reaches the same error handling as
        // other open failures.
        if (streamUrl.isNullOrBlank()) throw IOException("Could not resolve a playable stream URL")
        val playerHeaders = buildPlaybackHeaders(streamUrl, isJellyfin)

        // This is thrown as a CancellationException, so the rethrow below propagates it instead of
        // showing an error message.
        if (isJellyfin && requestedJellyfinKey != jellyfinPlaybackRepository.getSessionKey()) {
            throw CancellationException("Jellyfin account changed")
        }

        val prefs = context.getSharedPreferences("user_settings", Context.MODE_PRIVATE)
        val isVodSession = request.type != PlaybackType.LIVE
        val resolvedAudioLanguage = prefs.getString("preferredAudioLanguage", "Original") ?: "Original"
        // Live sessions always start with subtitles off, whatever the stored preference is.
        val resolvedSubtitleLanguage = if (isVodSession) {
            prefs.getString("preferredSubtitleLanguage", "English") ?: "English"
        } else {
            "Off"
        }
        val preferredHwDecoding = prefs.getBoolean("hardwareDecodingEnabled", true)
        val preferredAudioPassthrough = prefs.getBoolean("audioPassthroughEnabled", true)
        Log.d("PlayerViewModel", "Starting session for ${request.title} using LibVLC. HW: $preferredHwDecoding")

        // When no list is supplied, the previously stored episode list stays in use for
        // navigation.
        if (request.type == PlaybackType.EPISODE && episodeList != null) {
            currentEpisodes = episodeList
        }

        // The episode id takes precedence over the media id when looking up neighbouring episodes.
        val currentId = request.vodEpisodeId ?: request.mediaId
        val hasNextEp = request.type == PlaybackType.EPISODE && currentEpisodes.isNotEmpty() &&
                PlayerEpisodeNavigator.getNextEpisode(currentId, currentEpisodes) != null
        val hasPreviousEp = request.type == PlaybackType.EPISODE && currentEpisodes.isNotEmpty() &&
                PlayerEpisodeNavigator.getPreviousEpisode(currentId, currentEpisodes) != null
        
        // The generation is checked again right before any field is reset, so a superseded request
        // changes nothing.
        if (generation != playbackGeneration) return
        // The same start position seeds both lastPosition and retryPosition, and the per-session
        // reporting flags are cleared.
        lastPosition = startPosition
        retryPosition = startPosition
        reportedWatched = false
        playbackPaused = false
        playbackEnded = false
        reportedStart = false
        jellyfinSessionKey = requestedJellyfinKey
        // Audio passthrough is requested only when enabled in settings and not on a live recovery
        // attempt.
        _uiState.update {
            it.copy(
                isLoading = false,
                isBuffering = false,
                session = PlaybackSession(
                    playbackId = generation,
                    title = request.title,
                    subtitle = request.subtitle,
                    liveEpgTitle = request.liveEpgTitle,
                    liveEpgDescription = request.liveEpgDescription,
                    liveEpgStartTimestamp = request.liveEpgStartTimestamp,
                    liveEpgStopTimestamp = request.liveEpgStopTimestamp,
                    liveEpgTimeRange = request.liveEpgTimeRange,
                    streamUrl = streamUrl,
                    type = request.type,
                    audioLabel = resolvedAudioLanguage,
                    subtitleLabel = resolvedSubtitleLanguage,
                    headers = playerHeaders,
                    preferSoftwareDecoding = !preferredHwDecoding,
                    audioPassthrough = preferredAudioPassthrough && (request.type != PlaybackType.LIVE || !recoveryAttempt),
                    channelId = request.channelId,
                    mediaId = request.mediaId,
                    vodTitle = request.vodTitle,
                    vodPoster = request.vodPoster,
                    vodSeriesId = request.vodSeriesId,
                    vodEpisodeId = request.vodEpisodeId
                ),
                initialPosition = startPosition,
                error = null,
                hasNext = hasNextEp,
                hasPrevious = hasPreviousEp
            )
        }
    } catch (e: CancellationException) {
        // Rethrowing keeps coroutine cancellation and the account-change signal from being turned
        // into an error state.
        throw e
    } catch (e: Exception) {
        // A failure from a superseded request is dropped silently.
        if (generation != playbackGeneration) return
        // A successful live recovery owns the state from here, so no error is published.
        if (request.type == PlaybackType.LIVE && recoverLivePlayback(request)) return
        _uiState.update {
            it.copy(
                isLoading = false,
                isBuffering = false,
                session = null,
                error = "Could not open the stream. Retry or choose another channel."
            )
        }
    }
}
