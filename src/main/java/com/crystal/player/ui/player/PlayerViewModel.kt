/*
 * Drives playback for one player screen. openPlayback resolves a stream URL for a PlaybackRequest
 * off the main thread, builds request headers and publishes a PlaybackSession through uiState; the
 * screen renders it and reports back through playbackStateChanged, playbackFailed and
 * saveProgress. A generation counter lets each new open, close or retry make older coroutines drop
 * their results. A failing live channel is first reopened once, then the view model switches to
 * neighbouring channels in the last list given. Progress for ids recognised by JellyfinMapper goes
 * onto a bounded event queue drained by one coroutine, while other items are saved through the
 * repository.
 */
package com.crystal.player.ui.player

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.crystal.player.api.AuthManager
import com.crystal.player.api.OriginPolicy
import com.crystal.player.data.IptvRepository
import com.crystal.player.jellyfin.JellyfinMapper
import com.crystal.player.jellyfin.JellyfinPlaybackRepository
import com.crystal.player.model.Channel
import com.crystal.player.model.EpgProgram
import com.crystal.player.model.PlaybackRequest
import com.crystal.player.model.PlaybackSession
import com.crystal.player.model.PlaybackType
import com.crystal.player.model.SeriesEpisodeRef
import com.crystal.player.model.extractLiveStreamUrl
import com.crystal.player.model.extractStreamUrl
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

@HiltViewModel
class PlayerViewModel @Inject constructor(
    internal val repository: IptvRepository,
    private val authManager: AuthManager,
    internal val jellyfinPlaybackRepository: JellyfinPlaybackRepository,
    @ApplicationContext internal val context: Context
) : ViewModel() {
    /**
     * Single source of truth for the screen; every change goes through update, except
     * closePlayback, which replaces it with defaults.
     */
    internal val _uiState = MutableStateFlow(PlayerUiState())
    val uiState: StateFlow<PlayerUiState> = _uiState.asStateFlow()
    /**
     * Queue of deferred progress actions holding 64 entries; when full, the oldest pending action
     * is discarded, so trySend never suspends (a 65th queued report pushes out the first).
     */
    private val progressEvents = kotlinx.coroutines.channels.Channel<suspend () -> Unit>(capacity = 64, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    /**
     * Deduplicated by id in openPlayback, so the index lookups in switchPlayback and
     * recoverLivePlayback find one position per channel.
     */
    private var currentLiveChannels = emptyList<Channel>()
    internal var currentEpisodes = emptyList<SeriesEpisodeRef>()
    /**
     * Latest current-programme map from repository.currentEpgFlow, keyed by channel id and read
     * synchronously by buildPlaybackRequest.
     */
    internal var lastEpgMap = emptyMap<String, EpgProgram>()
    private var playbackJob: Job? = null
    private var liveStableJob: Job? = null
    /**
     * Bumped by openPlayback and closePlayback; coroutines capture the value at launch and drop
     * their result once it has moved on.
     */
    internal var playbackGeneration = 0L
    private var previewJob: Job? = null
    private var previewChannelId: String? = null
    /**
     * Same scheme as playbackGeneration, for preview jobs only.
     */
    internal var previewGeneration = 0L
    private var lastRequest: PlaybackRequest? = null
    /**
     * True allows one reopen of the same live channel before switching channels; retryPlayback and
     * the same-channel reopen pass false.
     */
    internal var liveRecoveryAvailable = true
    /**
     * Ids that failed in the current recovery chain. Cleared by a user-started open, by
     * closePlayback, or after 10 seconds of stable live playback.
     */
    internal val failedLiveChannels = LinkedHashSet<String>()
    /**
     * Set to 1 or -1 by the last manual switch, so automatic recovery keeps moving in the
     * direction the user was switching.
     */
    private var liveSwitchDirection = 1
    /**
     * A new random key for each open of a JellyfinMapper id, passed with every start, progress,
     * stop and played report of that session.
     */
    internal var jellyfinSessionKey: String? = null
    /**
     * Gates reportStop: a stop is queued only after a start succeeded or was queued.
     */
    internal var reportedStart = false
    internal var reportedWatched = false
    /**
     * Last non-negative position seen by saveProgress; reportStop sends it with the stop.
     */
    internal var lastPosition = 0L
    internal var playbackPaused = false
    /**
     * Set when an end is reported; makes saveProgress return early until the player reports
     * unpaused again.
     */
    internal var playbackEnded = false
    /**
     * Position that retryPlayback resumes from.
     */
    internal var retryPosition = 0L

    /**
     * Runs queued actions one at a time in order, each limited to 10 seconds; non-cancellation
     * exceptions are swallowed so one failing report does not end the loop.
     */
    init { viewModelScope.launch { for (event in progressEvents) try { withTimeoutOrNull(10_000) { event() } } catch (e: CancellationException) { throw e } catch (e: Exception) {} } }

    init { viewModelScope.launch { repository.getCurrentEpgFlow().collect(EpgMapCollector(this@PlayerViewModel)) } }

    /**
     * Starts a new attempt and supersedes any running one. reportStop must run first, while the
     * old session is still in uiState. The generation is incremented before launching, so a late
     * result from the cancelled job is discarded.
     */
    fun openPlayback(request: PlaybackRequest, channelList: List<Channel>? = null, episodeList: List<SeriesEpisodeRef>? = null, resumePosition: Long? = null, refreshLiveSource: Boolean = false, allowLiveRecovery: Boolean = true, recoveryAttempt: Boolean = false) {
        clearChannelPreview(); reportStop(); lastRequest = request
        // A user-started open begins a new recovery chain. Null lists keep the previous ones, so
        // recovery and switching reuse the last full list.
        if (!recoveryAttempt) failedLiveChannels.clear(); channelList?.let { sourceList -> currentLiveChannels = sourceList.distinctBy { it.id } }; episodeList?.let { currentEpisodes = it }
        liveRecoveryAvailable = allowLiveRecovery
        retryPosition = resumePosition ?: 0L
        playbackJob?.cancel(); liveStableJob?.cancel(); liveStableJob = null; val generation = ++playbackGeneration
        // When switching from one live channel to another, the old session stays on screen with
        // the new titles and EPG fields instead of being cleared; recovery attempts and non-live
        // opens set it to null.
        val preserveLiveSurface = !recoveryAttempt && request.type == PlaybackType.LIVE && _uiState.value.session?.type == PlaybackType.LIVE
        _uiState.update { current -> current.copy(
            isLoading = true, isRecovering = recoveryAttempt,
            liveRequest = if (request.type == PlaybackType.LIVE) request else null, error = null,
            session = if (preserveLiveSurface) current.session?.copy(title = request.title, subtitle = request.subtitle, liveEpgTitle = request.liveEpgTitle, liveEpgDescription = request.liveEpgDescription, liveEpgStartTimestamp = request.liveEpgStartTimestamp, liveEpgStopTimestamp = request.liveEpgStopTimestamp, liveEpgTimeRange = request.liveEpgTimeRange, channelId = request.channelId) else null
        ) }
        playbackJob = viewModelScope.launch {
            openPlaybackSession(request, resumePosition, episodeList, recoveryAttempt, allowLiveRecovery, preserveLiveSurface, refreshLiveSource, generation)
        }
    }
    /**
     * Shows a delayed preview of a live channel only while nothing is playing, loading or
     * requested. After 1.2 seconds, with the generation checked both before and after URL
     * resolution, it stores the preview unless a session or live request appeared meanwhile; a
     * failed or empty resolution only ends the loading. Preview headers are always built as
     * non-server headers.
     */
    fun scheduleChannelPreview(request: PlaybackRequest) { if (request.type != PlaybackType.LIVE || _uiState.value.session != null || _uiState.value.liveRequest != null || _uiState.value.isLoading) return; previewJob?.cancel(); previewGeneration++; val generation = previewGeneration; previewChannelId = request.channelId
        _uiState.update { it.copy(channelPreview = null, isPreviewLoading = true) }
        previewJob = viewModelScope.launch { try { delay(1_200); if (generation != previewGeneration) return@launch; val url = resolveStreamUrl(request)?.takeIf { it.isNotBlank() } ?: throw IOException("No preview stream"); if (generation != previewGeneration) return@launch; _uiState.update { state -> if (state.session == null && state.liveRequest == null) state.copy(channelPreview = ChannelPreviewState(channelId = request.channelId, channelName = request.title, streamUrl = url, headers = buildPlaybackHeaders(url, false)), isPreviewLoading = false) else state } } catch (e: CancellationException) { throw e } catch (_: Exception) { if (generation == previewGeneration) _uiState.update { it.copy(isPreviewLoading = false) } } } }
    /**
     * Marks the preview as errored only when both channel id and URL match the one shown, so a
     * late failure from an earlier preview is ignored.
     */
    fun previewPlaybackFailed(channelId: String?, failedUrl: String) { val preview = _uiState.value.channelPreview ?: return; if (preview.channelId != channelId || preview.streamUrl != failedUrl) return; _uiState.update { it.copy(channelPreview = preview.copy(failed = true), isPreviewLoading = false) } }
    /**
     * With an id, clears only if it matches the scheduled preview; with null, always clears.
     * Bumping previewGeneration makes a running preview job discard its result.
     */
    fun clearChannelPreview(channelId: String? = null) { if (channelId != null && channelId != previewChannelId) return; previewGeneration++; previewChannelId = null; previewJob?.cancel(); previewJob = null; _uiState.update { it.copy(channelPreview = null, isPreviewLoading = false) } }
    /**
     * A live request with a channel id is resolved from the cached channel list, and an id missing
     * from the cache throws IOException. extractLiveStreamUrl is tried on the stored value first;
     * otherwise that value goes to getStreamLink with type "itv", and the result goes through
     * extractLiveStreamUrl.
     */
    internal suspend fun resolveStreamUrl(request: PlaybackRequest, refreshLiveSource: Boolean = false): String? = if (request.type == PlaybackType.LIVE && request.channelId != null) {
        val channel = repository.getCachedChannels().firstOrNull { it.id == request.channelId } ?: throw IOException("Channel no longer available")
        // Refresh only when asked; a failed or timed-out refresh keeps the cached entry.
        val resolvedChannel = if (refreshLiveSource) {
            // Waits at most 12 seconds; a timeout yields null, and any non-cancellation failure is
            // treated the same way.
            val refreshed = try { withTimeoutOrNull(12_000) { repository.refreshLiveChannel(channel) } } catch (e: CancellationException) { throw e } catch (_: Exception) { null }
            refreshed ?: channel
        } else channel
        extractLiveStreamUrl(resolvedChannel.streamUrl) ?: resolvedChannel.streamUrl?.let { repository.getStreamLink(it, "itv")?.let(::extractLiveStreamUrl) }
    } else {
        // Non-live order of preference: a non-blank directUrl, then a direct-play URL for movie or
        // episode ids JellyfinMapper recognises, then a link built from a non-blank streamCommand;
        // with none of these the result is null.
        val mediaId = request.mediaId
        request.directUrl?.takeIf { it.isNotBlank() } ?: if ((request.type == PlaybackType.MOVIE || request.type == PlaybackType.EPISODE) && mediaId != null && JellyfinMapper.isJellyfinId(mediaId)) jellyfinPlaybackRepository.getDirectPlayUrl(JellyfinMapper.extractUuid(mediaId)) else request.streamCommand?.takeIf { it.isNotBlank() }?.let { streamCommand ->
            val linkType = when (request.type) { PlaybackType.MOVIE -> "vod"; PlaybackType.EPISODE -> "series"; PlaybackType.LIVE -> "itv" }
            // Episodes have their episode number folded into the command by buildEpisodeCommand;
            // movies pass the command unchanged.
            val command = if (request.type == PlaybackType.EPISODE) repository.buildEpisodeCommand(streamCommand, request.seriesEpisodeNumber) else streamCommand
            repository.getStreamLink(command, linkType, request.seriesEpisodeNumber, request.seriesSeasonNumber, request.mediaId)
        }
    }
    /**
     * Server items use that repository's headers. Everything else gets OriginPolicy headers based
     * on the stream URL, plus the server URL and default header set taken from one auth snapshot.
     */
    internal fun buildPlaybackHeaders(streamUrl: String, isJellyfin: Boolean): Map<String, String> = if (isJellyfin) jellyfinPlaybackRepository.playbackHeaders(streamUrl) else { val snapshot = authManager.snapshot(); OriginPolicy.headersFor(streamUrl, snapshot.serverUrl, OriginPolicy.xtreamHeaders(snapshot)) }

    /**
     * Queues a stop only for a JellyfinMapper id whose start was reported. Key and position are
     * captured now, so the queued action is unaffected when the next session overwrites them.
     * Clearing reportedStart makes a second call send nothing.
     */
    private fun reportStop() { val session = _uiState.value.session ?: return; val mediaId = session.mediaId ?: return; if (!JellyfinMapper.isJellyfinId(mediaId) || !reportedStart) return; val key = jellyfinSessionKey; val position = lastPosition; val id = JellyfinMapper.extractUuid(mediaId); progressEvents.trySend { jellyfinPlaybackRepository.reportPlaybackStopped(id, position, key) }; reportedStart = false }

    /**
     * Closes playback, then cancels viewModelScope from the progress queue, behind the stop report
     * that closePlayback may have queued, ending the progress loop and EPG collection; no
     * coroutine of this view model runs afterwards.
     */
    fun endSession() {
        closePlayback()
        progressEvents.trySend { viewModelScope.cancel() }
    }
    /**
     * Ignored while loading or with no session, so a failure from a player torn down during a
     * reopen does not wipe the new attempt. Live failures go to recoverLivePlayback first, and the
     * error only appears when it returns false.
     */
    fun playbackFailed(position: Long, duration: Long, message: String) {
        if (_uiState.value.isLoading) return
        if (_uiState.value.session == null) return
        val failedRequest = lastRequest
        if (failedRequest?.type == PlaybackType.LIVE && recoverLivePlayback(failedRequest)) return

        // Save progress before the session is cleared.
        if (position > 0L) {
            // The failing position becomes the retry point; a failure at 95000 ms makes
            // retryPlayback resume at 95000.
            saveProgress(position, duration)
            retryPosition = position
        } else {
            // With no position reported, the previous retry point is kept.
            retryPosition = retryPosition.coerceAtLeast(0L)
        }
        reportStop()

        // Live failures replace the player's message with a fixed user-facing text.
        val message = if (failedRequest?.type == PlaybackType.LIVE) {
            "Channel unavailable. The provider may not currently supply this channel. Retry or choose another channel."
        } else {
            message
        }

        _uiState.update {
            it.copy(
                session = null,
                isLoading = false,
                isRecovering = false,
                error = message
            )
        }
    }

    /**
     * With recovery allowed, reopens the same channel once. After that, the failed id is recorded
     * and, while fewer than three have failed, the nearest unfailed channel in liveSwitchDirection
     * is opened with wraparound. Example: list A,B,C,D, failing on B with direction -1: offsets 1
     * to 3 give A, D, C, and if A already failed, D opens. Returns false if the id is null, not in
     * the list, or every other channel failed.
     */
    internal fun recoverLivePlayback(failedRequest: PlaybackRequest): Boolean {
        val failedId = failedRequest.channelId ?: return false
        if (liveRecoveryAvailable) {
            openPlayback(
                request = failedRequest,
                channelList = currentLiveChannels,
                episodeList = currentEpisodes,
                resumePosition = 0L,
                allowLiveRecovery = false,
                recoveryAttempt = true
            )
            return true
        }

        failedLiveChannels += failedId
        // Once three channels have failed in this chain, recovery stops and playbackFailed shows
        // the error.
        if (failedLiveChannels.size >= 3) return false
        val channels = currentLiveChannels
        val currentIndex = channels.indexOfFirst { it.id == failedId }.takeIf { it >= 0 } ?: return false
        val nextChannel = (1 until channels.size)
            .asSequence()
            .map { offset -> channels[Math.floorMod(currentIndex + (liveSwitchDirection * offset), channels.size)] }
            .firstOrNull { it.id !in failedLiveChannels }
            ?: return false

        // allowLiveRecovery stays at its default true and recoveryAttempt is true, so
        // failedLiveChannels survives and the new channel first gets its own same-channel reopen.
        openPlayback(
            request = buildPlaybackRequest(nextChannel),
            channelList = channels,
            episodeList = currentEpisodes,
            resumePosition = 0L,
            recoveryAttempt = true
        )
        return true
    }
    /**
     * Reopens the last request from retryPosition. directUrl is kept only when there is no stream
     * command, so requests with a command resolve through it again. Live retries also refresh the
     * channel source, and with recovery disabled a live failure after a retry goes straight to
     * channel switching.
     */
    fun retryPlayback() {
        val request = lastRequest ?: return
        openPlayback(
            request = request.copy(directUrl = request.directUrl.takeIf { request.streamCommand.isNullOrBlank() }),
            channelList = currentLiveChannels,
            episodeList = currentEpisodes,
            resumePosition = retryPosition,
            refreshLiveSource = request.type == PlaybackType.LIVE,
            allowLiveRecovery = false
        )
    }

    /**
     * Resets to an empty screen. reportStop runs before the state reset because it reads the
     * session from uiState; both generation counters are bumped so a job already past cancellation
     * discards its result.
     */
    fun closePlayback() {
        lastRequest = null
        failedLiveChannels.clear()
        retryPosition = 0L
        reportStop()
        playbackGeneration++
        playbackJob?.cancel()
        playbackJob = null
        liveStableJob?.cancel()
        liveStableJob = null
        previewGeneration++
        previewChannelId = null
        previewJob?.cancel()
        previewJob = null
        _uiState.value = PlayerUiState()
        currentLiveChannels = emptyList()
        currentEpisodes = emptyList()
    }

    /**
     * For live playback, 10 seconds of unpaused, unended playback under the same generation clears
     * the failed set and retry point, ending the recovery chain; a pause or end cancels that
     * timer. Every call then saves progress, and an end queues a stop.
     */
    fun playbackStateChanged(position: Long, duration: Long, paused: Boolean, ended: Boolean) {
        val current = _uiState.value.session

        if (current?.type == PlaybackType.LIVE) {
            if (!paused && !ended) {
                if (liveStableJob == null) {
                    val generation = playbackGeneration
                    liveStableJob = viewModelScope.launch {
                        delay(10_000)
                        if (generation == playbackGeneration) {
                            failedLiveChannels.clear()
                            retryPosition = 0L
                        }
                    }
                }
            } else {
                liveStableJob?.cancel()
                liveStableJob = null
            }
        }

        playbackPaused = paused
        // Ended is cleared only on unpause, so resuming after the end lets saveProgress work
        // again.
        if (!paused) playbackEnded = false

        // Runs before playbackEnded is set, so the final position is still recorded.
        saveProgress(position, duration)

        if (ended) {
            reportStop()
            playbackEnded = true
        }
    }

    /**
     * Persists watch progress for the current non-live session. Jellyfin items are
     * reported through [progressEvents]; other items are saved in [repository].
     */
    fun saveProgress(position: Long, duration: Long) {
        if (playbackEnded) return
        val current = _uiState.value.session ?: return
        val mediaId = current.mediaId ?: return
        if (current.type == PlaybackType.LIVE) return
        lastPosition = position.coerceAtLeast(0L)
        // Queues a start if none was reported, then a progress report, then a played mark once
        // position reaches 95% of a known duration; with duration 2,400,000 ms, played is marked
        // at 2,280,000 ms.
        if (JellyfinMapper.isJellyfinId(mediaId)) {
            val id = JellyfinMapper.extractUuid(mediaId)
            val key = jellyfinSessionKey
            if (!reportedStart) { reportedStart = true; progressEvents.trySend { jellyfinPlaybackRepository.reportPlaybackStart(id, position, key) } }
            // Captured now because the action runs later from the queue.
            val paused = playbackPaused
            progressEvents.trySend { jellyfinPlaybackRepository.reportPlaybackProgress(id, position, paused, key) }
            if (!reportedWatched && duration > 0L && position >= duration * 0.95) { reportedWatched = true; progressEvents.trySend { jellyfinPlaybackRepository.markPlayed(id, key) } }
            return
        }
        // Other items are saved in a new coroutine per call; episodes store the session subtitle
        // as seriesInfo.
        viewModelScope.launch {
            repository.saveWatchProgress(
                id = mediaId,
                position = position,
                duration = duration,
                isMovie = current.type == PlaybackType.MOVIE,
                parentSeriesId = current.vodSeriesId,
                title = current.vodTitle,
                poster = current.vodPoster,
                episodeTitle = if (current.type == PlaybackType.EPISODE) current.subtitle else null
            )
        }
    }

    fun switchToNext() = switchPlayback(1)

    fun switchToPrevious() = switchPlayback(-1)

    /**
     * Live is chosen by lastRequest's type: the neighbouring channel with wraparound, or the first
     * channel when the current one is not listed; index 0 with direction -1 in a five-channel list
     * opens index 4. The episode case uses the session type and does nothing when
     * PlayerEpisodeNavigator returns null.
     */
    private fun switchPlayback(direction: Int) {
        val request = lastRequest ?: return
        val current = _uiState.value.session
        if (request.type == PlaybackType.LIVE && currentLiveChannels.isNotEmpty()) {
            liveSwitchDirection = direction
            val index = currentLiveChannels.indexOfFirst { it.id == request.channelId }
            val target = currentLiveChannels[if (index < 0) 0 else Math.floorMod(index + direction, currentLiveChannels.size)]
            openPlayback(buildPlaybackRequest(target))
        } else if (current?.type == PlaybackType.EPISODE && currentEpisodes.isNotEmpty()) {
            val currentEpisodeId = current.vodEpisodeId ?: current.mediaId
            val target = if (direction > 0)
                PlayerEpisodeNavigator.getNextEpisode(currentEpisodeId, currentEpisodes)
            else PlayerEpisodeNavigator.getPreviousEpisode(currentEpisodeId, currentEpisodes)
            if (target != null) {
                openPlayback(buildEpisodePlaybackRequest(
                    episode = target,
                    currentSession = current))
            }
        }
    }

    /**
     * Series title, poster and id carry over from the current session, so saved progress stays
     * under the same series; the stream command falls back to the season command.
     */
    private fun buildEpisodePlaybackRequest(
        episode: SeriesEpisodeRef,
        currentSession: PlaybackSession
    ) = PlaybackRequest(
        type = PlaybackType.EPISODE,
        title = currentSession.vodTitle ?: episode.title,
        subtitle = "S${episode.seasonNumber} · E${episode.episodeNumber} · ${episode.title}",
        directUrl = episode.directUrl,
        streamCommand = episode.streamCommand ?: episode.seasonCommand,
        seriesEpisodeNumber = episode.episodeNumber,
        seriesSeasonNumber = episode.seasonNumber,
        mediaId = episode.id,
        vodTitle = currentSession.vodTitle,
        vodPoster = currentSession.vodPoster,
        vodSeriesId = currentSession.vodSeriesId,
        vodEpisodeId = episode.id
    )

    /**
     * getShortEpg is launched without awaiting and its result is not used here, so the subtitle
     * comes from whatever lastEpgMap already holds.
     */
    private fun buildPlaybackRequest(channel: Channel): PlaybackRequest {
        viewModelScope.launch {
            try {
                repository.getShortEpg(channel.id)
            } catch (_: Exception) {}
        }
        // A URL from extractStreamUrl is played directly; otherwise the raw value becomes the
        // stream command for later resolution.
        val resolvedUrl = extractStreamUrl(channel.streamUrl)
        val currentProgram = lastEpgMap[channel.id]
        return PlaybackRequest(
            type = PlaybackType.LIVE,
            title = channel.name,
            subtitle = if (currentProgram != null) {
                // Timestamps are in seconds and multiplied by 1000 for Date; 3600 becomes
                // 3,600,000 ms, formatted as HH:mm in the default locale and time zone.
                val fmt = SimpleDateFormat("HH:mm", Locale.getDefault())
                val start = fmt.format(Date(currentProgram.startTimestamp * 1000))
                val stop = fmt.format(Date(currentProgram.stopTimestamp * 1000))
                "$start - $stop • ${currentProgram.title}"
            } else {
                "No current programme data"
            },
            liveEpgTitle = currentProgram?.title,
            liveEpgDescription = currentProgram?.description,
            liveEpgStartTimestamp = currentProgram?.startTimestamp ?: 0L,
            liveEpgStopTimestamp = currentProgram?.stopTimestamp ?: 0L,
            liveEpgTimeRange = if (currentProgram != null && currentProgram.startTime != null && currentProgram.endTime != null) {
                "${currentProgram.startTime} - ${currentProgram.endTime}"
            } else null,
            directUrl = resolvedUrl,
            streamCommand = if (resolvedUrl == null) channel.streamUrl else null,
            channelId = channel.id
        )
    }
}
