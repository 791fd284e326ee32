/*
 * Drives the live TV screen. It restores cached channels and categories, then refreshes them from
 * the repository, and publishes sorted, favorite-marked and filtered lists in uiState. A second
 * flow, guideState, holds the two-day program guide for one selected channel together with
 * reminder data read from ReminderManager. The favorite ids and the current EPG map come from
 * repository flows collected from init. Per-channel EPG requests run in the background, and their
 * results are never read here; epgMap changes only through getCurrentEpgFlow. The UI calls
 * refreshWhileActive from a coroutine that lives as long as the screen is in the foreground.
 */
package com.crystal.player.ui.tv

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.crystal.player.data.IptvRepository
import com.crystal.player.model.Category
import com.crystal.player.model.Channel
import com.crystal.player.model.EpgProgram
import com.crystal.player.model.PlaybackRequest
import com.crystal.player.model.PlaybackType
import com.crystal.player.model.extractLiveStreamUrl
import com.crystal.player.util.ReminderManager

import dagger.hilt.android.lifecycle.HiltViewModel

import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.CancellationException

import javax.inject.Inject

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

import retrofit2.HttpException

@HiltViewModel
class TvViewModel @Inject constructor(
    private val repository: IptvRepository,
    private val reminderManager: ReminderManager
) : ViewModel() {

    private val _uiState = MutableStateFlow(TvUiState())
    val uiState: StateFlow<TvUiState> = _uiState.asStateFlow()
    /**
     * Becomes true on the first emission of the favorites flow. Until then currentFavorites keeps
     * the isFavorite flags exactly as the repository returned them, so an empty favoriteIds list
     * that has not loaded yet does not clear them.
     */
    private var favoritesLoaded = false

    private val _guideState = MutableStateFlow(EpgGuideState())
    val guideState: StateFlow<EpgGuideState> = _guideState.asStateFlow()

    /**
     * Holds the job of loadData, which covers the cache restore and the first network refresh.
     * refreshWhileActive joins it so that polling never overlaps the initial load.
     */
    private val initialLoadJob: Job
    /**
     * False only until the first refreshWhileActive call. That first call then skips the immediate
     * refresh, because loadData has just done one.
     */
    private var foregroundStarted = false
    /**
     * Holds the in-flight focus-driven EPG fetches, keyed by channel id, so that focusing the same
     * channel again does not start a duplicate request. Each job removes its own entry when it
     * finishes.
     */
    private val epgFetchJobs = mutableMapOf<String, Job>()

    init {
        // On each emission every channel is re-marked and the filtered list is rebuilt. The new
        // ids are passed explicitly because the default parameter reads _uiState.value, which
        // inside this update still holds the old ids.
        repository.observeVodFavoriteIds("live")
            .onEach { ids ->
                favoritesLoaded = true
                _uiState.update { state ->
                    state.copy(
                        channels = state.channels.map { it.copy(isFavorite = ids.contains(it.id)) },
                        filteredChannels = getFilteredChannels(
                            channels = state.channels.map { it.copy(isFavorite = ids.contains(it.id)) },
                            categoryId = state.selectedCategoryId,
                            showFavoritesOnly = state.showFavoritesOnly,
                            favoriteIds = ids.toList()
                        ),
                        favoriteIds = ids.toList()
                    )
                }
            }
            .launchIn(viewModelScope)
        // Assigned here because initialLoadJob is a val; loadData starts running right away on
        // viewModelScope.
        initialLoadJob = loadData()
        observeEpg()
        refreshReminders()
    }

    private fun refreshReminders() {
        _guideState.update { 
            it.copy(
                reminders = reminderManager.getAllReminderIds(),
                reminderDetails = reminderManager.getAllReminders()
            )
        }
    }

    private fun observeEpg() {
        repository.getCurrentEpgFlow()
            .onEach { epgMap ->
                _uiState.update { it.copy(epgMap = epgMap) }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Drops catch-all categories titled "All" or "All Channels", matched after trimming and
     * ignoring case, because a null category already matches every channel in getFilteredChannels.
     * It then keeps only the first category for each id.
     */
    private fun visibleCategories(categories: List<Category>): List<Category> =
        categories
            .filterNot {
                it.title.trim().equals("All", ignoreCase = true) ||
                    it.title.trim().equals("All Channels", ignoreCase = true)
            }
            .distinctBy { it.id }

    private fun loadData(): Job = viewModelScope.launch {
        // Restore the cached catalog before the network refresh.
        val cachedCategories = repository.getCachedLiveCategories()
        val cachedChannels = repository.getCachedChannels()
        // With an empty cache nothing is published here, and isLoading stays as it was until
        // refreshLivePlaylist finishes.
        if (cachedChannels.isNotEmpty()) {
            val sortedCachedChannels = sortChannels(cachedChannels)
            _uiState.update { state ->
                val channels = currentFavorites(sortedCachedChannels, state)
                val categories = visibleCategories(cachedCategories)
                state.copy(
                    isLoading = false,
                    channels = channels,
                    filteredChannels = getFilteredChannels(
                        channels = channels,
                        categoryId = state.selectedCategoryId,
                        showFavoritesOnly = state.showFavoritesOnly
                    ),
                    categories = categories,
                    focusedChannelId = state.focusedChannelId ?: channels.firstOrNull()?.id,
                    error = null
                )
            }
            // Syncs EPG for the whole sorted cached list, not just the filtered one.
            syncAllEpg(sortedCachedChannels)
        }

        refreshLivePlaylist()
    }

    /**
     * Waits for the initial load, refreshes once if this is not the first start,
     * then refreshes the live playlist every five minutes while the caller is active.
     */
    suspend fun refreshWhileActive() {
        initialLoadJob.join()
        // True on every call after the first, for example when the screen comes back to the
        // foreground, so that call refreshes at once before the loop starts.
        if (foregroundStarted) {
            refreshLivePlaylist()
        }
        foregroundStarted = true

        // Runs until the caller's coroutine is cancelled; delay throws at cancellation. The
        // interval is 5 * 60_000 = 300000 ms.
        while (coroutineContext.isActive) {
            delay(5 * 60_000L)
            refreshLivePlaylist()
        }
    }

    private suspend fun refreshLivePlaylist() {
        try {
            val catalog = repository.refreshLiveCatalog()
            val sortedChannels = sortChannels(catalog.channels)
            // The stored list has isFavorite flags rewritten by currentFavorites, so those flags
            // are part of this equality check.
            val channelsChanged = sortedChannels != _uiState.value.channels
            _uiState.update { state ->
                val channels = currentFavorites(sortedChannels, state)
                val categories = visibleCategories(catalog.categories)
                // A selected category that no longer exists in the refreshed catalog falls back to
                // null, which shows all channels.
                val selectedCategoryId = state.selectedCategoryId
                    ?.takeIf { id -> categories.any { it.id == id } }
                val filtered = getFilteredChannels(
                    channels = channels,
                    categoryId = selectedCategoryId,
                    showFavoritesOnly = state.showFavoritesOnly
                )
                // The focus stays on its channel only if that channel is still in the filtered
                // list. Otherwise it moves to the first filtered channel, or to null when the list
                // is empty.
                state.copy(
                    isLoading = false,
                    channels = channels,
                    filteredChannels = filtered,
                    categories = categories,
                    selectedCategoryId = selectedCategoryId,
                    focusedChannelId = state.focusedChannelId
                        ?.takeIf { id -> filtered.any { it.id == id } }
                        ?: filtered.firstOrNull()?.id,
                    error = if (sortedChannels.isEmpty()) "No channels found" else null
                )
            }
            // Syncs EPG only when the channel list differs, so polls that return the same catalog
            // send no EPG requests.
            if (channelsChanged) syncAllEpg(_uiState.value.filteredChannels)
        } catch (e: CancellationException) {
            // Rethrown so that cancelling refreshWhileActive or viewModelScope is not caught by
            // the generic handler below.
            throw e
        } catch (e: Exception) {
            // Existing data stays on screen; the error is only shown when
            // no channels are loaded.
            _uiState.update {
                it.copy(
                    isLoading = false,
                    error = if (it.channels.isEmpty()) {
                        "Could not refresh live playlist. Check your connection."
                    } else {
                        null
                    }
                )
            }
        }
    }

    private fun currentFavorites(
        channels: List<Channel>,
        state: TvUiState
    ): List<Channel> {
        // Once favorites have loaded, the flags are taken from state.favoriteIds rather than from
        // the incoming channels.
        if (!favoritesLoaded) return channels
        val favoriteIds = state.favoriteIds.toSet()
        return channels.map { it.copy(isFavorite = favoriteIds.contains(it.id)) }
    }

    /**
     * Changing the category moves focus to the first matching channel and starts an EPG sync for
     * the new list.
     */
    fun selectCategory(categoryId: String?) {
        _uiState.update { state ->
            val filtered = getFilteredChannels(state.channels, categoryId, state.showFavoritesOnly)
            syncAllEpg(filtered)
            state.copy(
                selectedCategoryId = categoryId,
                filteredChannels = filtered,
                focusedChannelId = filtered.firstOrNull()?.id
            )
        }
    }

    /**
     * Works like selectCategory but flips the favorites filter; focus again moves to the first
     * channel in the result.
     */
    fun toggleShowFavoritesOnly() {
        _uiState.update { state ->
            val newValue = !state.showFavoritesOnly
            val filtered = getFilteredChannels(state.channels, state.selectedCategoryId, newValue)
            syncAllEpg(filtered)
            state.copy(
                showFavoritesOnly = newValue,
                filteredChannels = filtered,
                focusedChannelId = filtered.firstOrNull()?.id
            )
        }
    }

    private fun getFilteredChannels(
        channels: List<Channel>,
        categoryId: String?,
        showFavoritesOnly: Boolean,
        favoriteIds: List<String> = _uiState.value.favoriteIds
    ): List<Channel> {
        val filtered = channels.filter {
            // A category id of "0" also counts as "all", the same as null.
            val matchesCategory = categoryId == null || categoryId == "0" || it.genreId == categoryId
            val matchesFavs = !showFavoritesOnly || it.isFavorite
            matchesCategory && matchesFavs
        }

        // Keep the order of the favorite ids when the Favorites filter is active.
        return if (showFavoritesOnly) {
            // Maps each favorite id to its position. For example, with ids ["b","a"] and filtered
            // [a,b], the result is [b,a]. A channel flagged as favorite but absent from the ids
            // gets Int.MAX_VALUE and goes last, and sortedBy keeps the original order among such
            // ties.
            val favoriteOrder = favoriteIds.withIndex().associate { indexedFavorite ->
                indexedFavorite.value to indexedFavorite.index
            }
            filtered.sortedBy { favoriteOrder[it.id] ?: Int.MAX_VALUE }
        } else {
            filtered
        }
    }

    /**
     * The sort runs on Dispatchers.Default so a large catalog is not ordered on the caller's
     * thread.
     */
    private suspend fun sortChannels(channels: List<Channel>): List<Channel> =
        withContext(kotlinx.coroutines.Dispatchers.Default) {
            ChannelOrdering.sort(channels)
        }

    private var syncJob: Job? = null
    private var guideJob: Job? = null

    /**
     * Fetches the EPG of the focused channel, then of up to 20 further channels
     * without EPG, pausing between requests.
     */
    private fun syncAllEpg(channels: List<Channel>) {
        // Only the latest list is synced; starting a new sync cancels the one still running.
        syncJob?.cancel()
        syncJob = viewModelScope.launch {
            withContext(kotlinx.coroutines.Dispatchers.IO) {
                val focusedId = _uiState.value.focusedChannelId

                // 1. Prioritize focused channel
                val focused = channels.find { it.id == focusedId }
                if (focused != null) {
                    try { repository.getShortEpg(focused.id) } catch (_: Exception) {}
                }

                // 2. Background sync for the remaining channels, with a delay between requests
                val currentEpg = _uiState.value.epgMap
                // Skips the focused channel and any channel already in epgMap, then caps the rest.
                // For example, 50 channels with 10 already in the map and one focused leave 39, of
                // which the first 20 are requested.
                val toSync = channels
                    .filterNot { it.id == focusedId || currentEpg.containsKey(it.id) }
                    .take(20)

                for (chan in toSync) {
                    try {
                        repository.getShortEpg(chan.id)
                        // The 300 ms pause follows only a successful request. A failed request
                        // goes straight to the next channel unless it was an HTTP 503, which waits
                        // 3000 ms.
                        delay(300)
                    } catch (e: Exception) {
                        // A cancelled sync stops here instead of going on to the next channel.
                        if (e is CancellationException) throw e
                        if (e is HttpException && e.code() == 503) {
                            delay(3000) // Back off on 503
                        }
                    }
                }
            }
        }
    }

    private fun fetchEpgForChannel(id: String) {
        // A fetch for this id that is still running is reused rather than duplicated.
        if (epgFetchJobs[id]?.isActive == true) return
        val job = viewModelScope.launch {
            try {
                withContext(kotlinx.coroutines.Dispatchers.IO) {
                    repository.getShortEpg(id)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                // Failures are ignored
            } finally {
                // Removing the entry here lets a later focus on the same channel fetch again.
                epgFetchJobs.remove(id)
            }
        }
        epgFetchJobs[id] = job
    }

    fun setFocusedChannel(channelId: String) {
        _uiState.update { it.copy(focusedChannelId = channelId) }
        // Each focus change also requests the short EPG for that channel, with duplicates
        // suppressed by epgFetchJobs.
        fetchEpgForChannel(channelId)
    }

    fun buildPlaybackRequest(channel: Channel): PlaybackRequest {
        val nowPlaying = _uiState.value.epgMap[channel.id]
        // Exactly one of streamCommand and directUrl is non-null: the extracted URL if one was
        // found, otherwise the raw channel URL.
        val directStreamUrl = extractLiveStreamUrl(channel.streamUrl)
        return PlaybackRequest(
            type = PlaybackType.LIVE,
            title = channel.name,
            subtitle = nowPlaying?.title,
            liveEpgTitle = nowPlaying?.title,
            liveEpgDescription = nowPlaying?.description,
            liveEpgStartTimestamp = nowPlaying?.startTimestamp ?: 0L,
            liveEpgStopTimestamp = nowPlaying?.stopTimestamp ?: 0L,
            liveEpgTimeRange = if (nowPlaying?.startTime != null && nowPlaying.endTime != null) {
                "${nowPlaying.startTime} - ${nowPlaying.endTime}"
            } else {
                null
            },
            streamCommand = if (directStreamUrl == null) channel.streamUrl else null,
            directUrl = directStreamUrl,
            channelId = channel.id
        )
    }

    // ── EPG Guide ──

    fun openGuide(channel: Channel? = null) {
        // The target is the given channel, else the focused channel, else the first channel. It is
        // null only when no channels are loaded, and then loadGuideData returns without loading.
        val target = channel ?: _uiState.value.channels.find { 
            it.id == _uiState.value.focusedChannelId 
        } ?: _uiState.value.channels.firstOrNull()

        _guideState.update {
            it.copy(isOpen = true, selectedChannel = target)
        }
        loadGuideData()
    }

    fun closeGuide() {
        _guideState.update { it.copy(isOpen = false) }
    }

    fun selectGuideChannel(channel: Channel) {
        _guideState.update { it.copy(selectedChannel = channel) }
        loadGuideData()
    }

    /**
     * Clears the programs and sets isLoading, then requests today's and tomorrow's dates in ISO
     * form such as yyyy-MM-dd, one after the other. The merged list is deduplicated on id, start
     * and stop, so a program returned for both dates appears once, and it is ordered by start
     * time. A load still running for an earlier channel is cancelled first, so it cannot finish
     * last and show that channel's programs.
     */
    private fun loadGuideData() {
        val channel = _guideState.value.selectedChannel ?: return
        guideJob?.cancel()
        guideJob = viewModelScope.launch {
            _guideState.update { it.copy(isLoading = true, programs = emptyList()) }
            val today = LocalDate.now(ZoneId.systemDefault())
            val todayStr = today.toString()
            val tomorrowStr = today.plusDays(1).toString()

            // Fetch today's and tomorrow's programs
            val todayPrograms = repository.getExtendedEpg(channel.id, todayStr)
            val tomorrowPrograms = repository.getExtendedEpg(channel.id, tomorrowStr)
            val allPrograms = (todayPrograms + tomorrowPrograms)
                .distinctBy { Triple(it.id, it.startTimestamp, it.stopTimestamp) }
                .sortedBy { it.startTimestamp }
            _guideState.update { 
                it.copy(
                    programs = allPrograms, 
                    isLoading = false
                ) 
            }
        }
    }

    // ── Favorites ──

    fun toggleFavorite(channelId: String) {
        viewModelScope.launch {
            // The new value is the opposite of the current membership. uiState changes only when
            // the favorites flow emits after setChannelFavorite.
            val nextFavorite = channelId !in _uiState.value.favoriteIds
            repository.setChannelFavorite(channelId, nextFavorite)
        }
    }

    // ── Reminders ──

    fun toggleReminder(program: EpgProgram) {
        val channel = _guideState.value.selectedChannel ?: return
        // Programs without an id are looked up by the hash of their title. scheduleReminder
        // receives the whole program along with the channel id and name.
        val id = program.id ?: program.title.hashCode().toString()
        
        if (reminderManager.isReminderSet(id)) {
            reminderManager.cancelReminder(id)
            _guideState.update { it.copy(reminderBanner = "Reminder removed for ${program.title}") }
        } else {
            reminderManager.scheduleReminder(program, channel.id, channel.name)
            _guideState.update { it.copy(reminderBanner = "Reminder set for ${program.title}") }
        }
        // Reloads reminderIds and reminders so the guide shows the change at once.
        refreshReminders()
    }

    fun dismissReminderBanner() {
        _guideState.update { it.copy(reminderBanner = null) }
    }

    fun showRemindersModal() {
        refreshReminders()
        _guideState.update { it.copy(showRemindersModal = true) }
    }

    fun hideRemindersModal() {
        _guideState.update { it.copy(showRemindersModal = false) }
    }

    /**
     * Cancels by the given id without checking that the reminder exists, then reloads the reminder
     * lists.
     */
    fun removeReminder(programId: String) {
        reminderManager.cancelReminder(programId)
        _guideState.update { it.copy(reminderBanner = "Reminder removed") }
        refreshReminders()
    }
}
