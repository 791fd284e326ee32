/*
 * Drives the video-on-demand browsing screen by merging cached categories, favorite ids, watch
 * progress and sync metadata into one VodUiState stream, and by building paged movie and series
 * lists from separate filter flows. Each paged list restarts its repository query when its filter,
 * the sync generation or the browsing flag changes, and it emits empty pages while no owner keeps
 * browsing active. Series detail loads run in detailJob and season episode loads in seasonJob;
 * each is cancelled before a replacement starts, and results are written only after
 * ensureActive(), so a stale load cannot overwrite a newer selection. Search text reaches the
 * filters only through the debounced renderJob.
 */
package com.crystal.player.ui.vod

import android.content.Context
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.crystal.player.data.IptvRepository
import com.crystal.player.data.local.CatalogSortKeys
import com.crystal.player.data.local.WatchProgressEntity
import com.crystal.player.data.sync.VodSyncManager
import com.crystal.player.diagnostics.DiagnosticEvent
import com.crystal.player.diagnostics.Diagnostics
import com.crystal.player.diagnostics.InitialSyncProgress
import com.crystal.player.model.Movie
import com.crystal.player.model.PlaybackRequest
import com.crystal.player.model.PlaybackType
import com.crystal.player.model.Series
import com.crystal.player.model.SeriesEpisodeRef
import com.crystal.player.model.SeriesInfo
import com.crystal.player.model.SeriesSeason
import com.crystal.player.model.VodSort
import com.crystal.player.model.extractStreamUrl
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import java.util.concurrent.CancellationException
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Hilt supplies the repository, the sync manager and the application context; the context is used
 * only to trigger sync work.
 */
@HiltViewModel
@OptIn(ExperimentalCoroutinesApi::class)
class VodViewModel @Inject constructor(
    internal val repository: IptvRepository,
    private val vodSyncManager: VodSyncManager,
    @ApplicationContext internal val context: Context
) : ViewModel() {

    /**
     * All writes go through update { }, which retries on contention, so collectors that change
     * different fields at the same time keep each other's changes.
     */
    internal val _uiState = MutableStateFlow(VodUiState())
    val uiState: StateFlow<VodUiState> = _uiState.asStateFlow()

    /**
     * Holds the query arguments for one paged list. Movies and series keep separate copies, so the
     * category belongs to one kind while search and sort are written to both.
     */
    data class BrowseFilter(
        val category: String? = null,
        val search: String = "",
        val sort: VodSort = VodSort.DEFAULT
    )

    private val movieFilter = MutableStateFlow(BrowseFilter())
    private val seriesFilter = MutableStateFlow(BrowseFilter())
    /**
     * Starts as true so the lists load before any owner registers; it turns false only when
     * setBrowsingActive removes the last owner.
     */
    private val browsing = MutableStateFlow(true)
    /**
     * A set, so an owner that registers twice counts once; with two owners registered, browsing
     * stays active until both have unregistered.
     */
    private val browsingOwners = mutableSetOf<Any>()
    /**
     * Carries the latest sync generation. It is combined in only to restart the page query;
     * flatMapLatest ignores its value.
     */
    internal val revision = MutableStateFlow(0L)
    /**
     * All three inputs are StateFlows, so combine emits at once, and writing an equal value does
     * not restart the query. On a change, flatMapLatest cancels the old repository flow before
     * starting the new one, and cachedIn keeps the latest PagingData in viewModelScope so a new
     * collector reuses it.
     */
    val moviePages: Flow<PagingData<Movie>> = combine(movieFilter, revision, browsing) { filter, generation, active ->
        Triple(filter, generation, active)
    }.flatMapLatest { (filter, _, active) ->
        if (active) {
            repository.pagedMovies(filter.category, filter.search, filter.sort)
        } else {
            // When browsing is inactive, an empty page replaces the repository flow, so the
            // previous query is cancelled.
            flowOf(PagingData.empty())
        }
    }.cachedIn(viewModelScope)

    /**
     * Same pipeline as moviePages, driven by seriesFilter.
     */
    val seriesPages: Flow<PagingData<Series>> = combine(seriesFilter, revision, browsing) { filter, generation, active ->
        Triple(filter, generation, active)
    }.flatMapLatest { (filter, _, active) ->
        if (active) {
            repository.pagedSeries(filter.category, filter.search, filter.sort)
        } else {
            flowOf(PagingData.empty())
        }
    }.cachedIn(viewModelScope)

    private var detailJob: Job? = null
    private var seasonJob: Job? = null
    private var renderJob: Job? = null
    /**
     * Starts as null, so the first metadata emission always forwards its generation to revision.
     */
    internal var lastGeneration: Long? = null
    /**
     * Guards against asking for the first sync again on each later metadata emission while the
     * sync is still incomplete.
     */
    internal var requestedInitialSync = false

    /**
     * Allows 485_000 ms, just over eight minutes, without progress before monitorInitialProgress
     * treats the first load as stalled.
     */
    internal val initialProgress = InitialSyncProgress(timeoutMs = 485_000L)

    init {
        // Movie and series categories go to their own rails, each behind the two shelves.
        viewModelScope.launch {
            combine(
                repository.observeCachedCategories("vod"),
                repository.observeCachedCategories("series")
            ) { movie, series -> movie to series }.collect(CategoryStateCollector(this@VodViewModel))
        }
        // PersonalUpdate bundles the four inputs, because combine here yields one value per
        // emission.
        viewModelScope.launch {
            combine(
                repository.observeVodFavoriteIds("movie"),
                repository.observeVodFavoriteIds("series"),
                repository.observeWatchProgress(),
                browsing
            ) { movies, series, progress, active ->
                PersonalUpdate(movies, series, progress, active)
            }.collect { update ->
                val records = update.progress.associateBy { it.contentKey }
                _uiState.update {
                    it.copy(
                        favoriteMovieIds = update.movies,
                        favoriteSeriesIds = update.series,
                        watchProgress = records,
                        resumePercentByKey = if (update.active || it.resumePercentByKey.isNotEmpty()) {
                            update.progress.associate { p -> p.contentKey to p.resumePercent }
                        } else it.resumePercentByKey
                    )
                }
            }
        }
        viewModelScope.launch {
            vodSyncManager.syncMetadata.collect(SyncMetadataCollector(this@VodViewModel))
        }
        viewModelScope.launch {
            // Re-check for a stalled initial sync whenever its progress inputs change.
            _uiState.map {
                InitialProgressState(
                    complete = it.isInitialSyncCompleted,
                    checking = it.isCheckingCache,
                    status = it.syncStatus,
                    stage = it.currentSyncStage
                )
            }.distinctUntilChanged().collectLatest {
                InitialProgressWatcher(this@VodViewModel).check(it)
            }
        }
        // The return values are discarded.
        viewModelScope.launch {
            repository.getVodCategories()
        }
        viewModelScope.launch {
            repository.getSeriesCategories()
        }
    }

    /**
     * elapsedRealtime is monotonic, so changes to the wall clock do not affect the stall
     * measurement. A stall records a diagnostic event and forces an error state that clears both
     * loading flags. Because syncStatus changes, the collector above then runs the check again.
     */
    internal fun monitorInitialProgress(state: VodUiState) {
        val progress = initialProgress
        if (progress.stalled(
                SystemClock.elapsedRealtime(),
                state.isInitialSyncCompleted,
                state.isCheckingCache,
                state.syncStatus,
                state.currentSyncStage
            )
        ) {
            Diagnostics.record(DiagnosticEvent.UI_WAIT_TIMEOUT)
            _uiState.update {
                it.copy(
                    isLoading = false,
                    isCheckingCache = false,
                    syncStatus = "ERROR",
                    error = "Library loading has made no progress. Retry or send diagnostics."
                )
            }
        }
    }

    /**
     * The flag is recomputed from the owner set on every call, so removing an owner that never
     * registered leaves the result unchanged.
     */
    fun setBrowsingActive(owner: Any, active: Boolean) {
        if (active) {
            browsingOwners.add(owner)
        } else {
            browsingOwners.remove(owner)
        }
        browsing.value = browsingOwners.isNotEmpty()
    }

    /**
     * Clears the old error message first, so the screen drops it while the new sync runs. This
     * call passes true as its third argument, where the first-sync request in init passes false.
     */
    fun retrySync() {
        _uiState.update { it.copy(error = null) }
        VodSyncManager.triggerImmediateSync(context, false, true)
    }

    /**
     * One sort order applies to both lists, and each filter change restarts its paged query.
     */
    fun setSortOrder(sort: VodSort) {
        _uiState.update { it.copy(sortOrder = sort) }
        movieFilter.update { it.copy(sort = sort) }
        seriesFilter.update { it.copy(sort = sort) }
    }

    /**
     * Clears the search in the UI and in both filters. A pending renderJob reads searchQuery only
     * when it fires, so it writes the now empty query and cannot bring back the old text.
     */
    fun selectMovieCategory(categoryId: String?) {
        _uiState.update { it.copy(selectedMovieCategoryId = categoryId, searchQuery = "") }
        movieFilter.update { it.copy(category = categoryId, search = "") }
        seriesFilter.update { it.copy(search = "") }
    }

    fun selectSeriesCategory(categoryId: String?) {
        _uiState.update { it.copy(selectedSeriesCategoryId = categoryId, searchQuery = "") }
        seriesFilter.update { it.copy(category = categoryId, search = "") }
        movieFilter.update { it.copy(search = "") }
    }

    /**
     * Debounces search input. If "a", "ab" and "abc" arrive less than 180 ms apart, each call
     * cancels the one before it, and only "abc" reaches the filters, 180 ms after the last
     * keystroke.
     */
    private fun requestRender() {
        renderJob?.cancel()
        renderJob = viewModelScope.launch {
            delay(180)
            val query = _uiState.value.searchQuery
            movieFilter.update { it.copy(search = query) }
            seriesFilter.update { it.copy(search = query) }
        }
    }

    /**
     * Returns early while the same series is still loading, or when it has already loaded seasons
     * without an error. Otherwise it shows a placeholder built from the series, then loads the
     * cached detail, picks the first season and, when the repository flags the detail as stale,
     * loads a fresh copy.
     */
    fun loadSeriesInfo(series: Series) {
        val alreadyLoaded = _uiState.value.selectedSeriesInfo?.info?.id == series.id
        // Skip a series that is still loading or already loaded without error.
        if (alreadyLoaded && detailJob?.isActive == true) return
        if (alreadyLoaded && _uiState.value.detailError == null &&
            _uiState.value.selectedSeriesInfo?.seasons?.isNotEmpty() == true) return

        detailJob?.cancel()
        seasonJob?.cancel()
        // The placeholder carries the series as info, so alreadyLoaded matches during the load and
        // the header can render before the detail arrives.
        _uiState.update {
            it.copy(
                selectedSeriesInfo = SeriesInfo(info = series, seasons = emptyList(), episodes = emptyList()),
                selectedSeason = null,
                isSeriesDetailLoading = true,
                detailError = null
            )
        }

        detailJob = viewModelScope.launch {
            try {
                val info = repository.getSeriesInfo(series.id, series)
                if (info == null) {
                    // Stops here if the job was cancelled, so a replaced or cleared selection does
                    // not receive this error.
                    ensureActive()
                    _uiState.update { it.copy(isSeriesDetailLoading = false, detailError = "Could not load episodes. Retry.") }
                    return@launch
                }

                // Sorting puts the lowest season number first, and that season is the one
                // auto-selected below.
                val seasons = info.seasons.sortedBy { it.seasonNumber }
                val normalized = info.copy(seasons = seasons)

                ensureActive()
                _uiState.update {
                    it.copy(
                        selectedSeriesInfo = normalized,
                        selectedSeason = null,
                        isSeriesDetailLoading = false
                    )
                }

                // A flat series has no season to select. Otherwise the first season is chosen,
                // which may use episodes that came with the detail.
                if (!normalized.isFlat && seasons.isNotEmpty()) {
                    selectSeason(seasons.first())
                }
                if (!info.needsRefresh) return@launch

                // The cached detail is already shown; refresh it and keep the current episodes
                // unless the fresh detail is flat.
                val fresh = repository.getSeriesInfo(series.id, series, true)
                ensureActive()
                if (fresh != null) {
                    _uiState.update {
                        // The selection may have changed during the refresh, so the update applies
                        // only while the same series is still shown. The !! below relies on this
                        // check having matched a non-null selectedSeriesInfo.
                        if (it.selectedSeriesInfo?.info?.id == series.id) {
                            it.copy(
                                selectedSeriesInfo = fresh.copy(
                                    episodes = if (fresh.isFlat) fresh.episodes else it.selectedSeriesInfo!!.episodes
                                )
                            )
                        } else it
                    }
                }
            } catch (c: CancellationException) {
                // Cancellation is rethrown so the job ends as cancelled rather than being reported
                // as a load error.
                throw c
            } catch (e: Exception) {
                Log.e("VodViewModel", "Failed to load series info for ${series.id}", e)
                // If the job has been cancelled, this throws instead of writing the error.
                ensureActive()
                _uiState.update {
                    it.copy(isSeriesDetailLoading = false, detailError = "Could not load episodes. Retry.")
                }
            }
        }
    }

    fun selectSeason(season: SeriesSeason) {
        // Returns early only if the same season is still loading; selecting it again after it has
        // loaded runs the steps below again.
        if (_uiState.value.selectedSeason == season && seasonJob?.isActive == true) return
        seasonJob?.cancel()
        val seriesId = _uiState.value.selectedSeriesInfo?.info?.id ?: return
        // An episode belongs to the season by season number, or by rawId when the season has one
        // that is not blank.
        val inMemory = _uiState.value.selectedSeriesInfo?.episodes
            ?.filter { episode ->
                episode.seasonNumber == season.seasonNumber ||
                        (season.rawId.isNotBlank() && episode.seasonId == season.rawId)
            }
            ?: emptyList()

        // Episodes already loaded with the series are shown without a fetch.
        if (inMemory.isNotEmpty()) {
            Log.d("VodViewModel", "Using pre-fetched in-memory episodes for season ${season.displayTitle} (${inMemory.size} episodes)")
            // selectedSeriesInfo.episodes is left unchanged and still holds every season's
            // episodes.
            _uiState.update {
                it.copy(
                    selectedSeason = season,
                    isSeasonLoading = false
                )
            }
            return
        }

        // Otherwise fetch this season's episodes from the repository.
        _uiState.update { it.copy(selectedSeason = season, isSeasonLoading = true, detailError = null) }
        // This path replaces selectedSeriesInfo.episodes with only this season's rows. For
        // example, fetching season 3 leaves the list with season 3 episodes only, so a later
        // season must match through these rows or be fetched as well.
        seasonJob = viewModelScope.launch {
            try {
                val episodes: List<SeriesEpisodeRef> = repository.getSeasonEpisodes(seriesId, season)
                Log.d("VodViewModel", "Fetched fallback season ${season.displayTitle} -> ${episodes.size} episode rows")
                ensureActive()
                _uiState.update {
                    val loaded = it.selectedSeriesInfo
                    if (loaded != null) {
                        it.copy(
                            selectedSeriesInfo = loaded.copy(episodes = episodes),
                            selectedSeason = season,
                            isSeasonLoading = false
                        )
                    } else {
                        // The series was cleared while the fetch ran, so only the loading flag is
                        // reset.
                        it.copy(isSeasonLoading = false)
                    }
                }
            } catch (c: CancellationException) {
                throw c
            } catch (e: Exception) {
                Log.e("VodViewModel", "Failed to select season ${season.rawId} for $seriesId", e)
                ensureActive()
                _uiState.update { it.copy(isSeasonLoading = false, detailError = "Could not load this season. Retry.") }
            }
        }
    }

    /**
     * Retries the failed season first. Otherwise it reloads the series, which passes the
     * early-return guard in loadSeriesInfo because detailError is set.
     */
    fun retrySeriesDetail() {
        val currentSelectedSeason = _uiState.value.selectedSeason
        if (currentSelectedSeason != null) {
            selectSeason(currentSelectedSeason)
        } else {
            _uiState.value.selectedSeriesInfo?.info?.let { info ->
                loadSeriesInfo(info)
            }
        }
    }

    fun clearSeriesInfo() {
        // Both jobs are cancelled before the state is cleared, so a late result cannot bring the
        // series back.
        detailJob?.cancel(); seasonJob?.cancel(); _uiState.update { it.copy(selectedSeriesInfo = null, selectedSeason = null, isSeriesDetailLoading = false, isSeasonLoading = false) }
    }

    /**
     * url holds the address taken from streamUrl, while command keeps the raw streamUrl string.
     */
    fun buildMoviePlayback(movie: Movie) = PlaybackRequest(
        type = PlaybackType.MOVIE,
        title = movie.title,
        subtitle = movie.description,
        directUrl = extractStreamUrl(movie.streamUrl),
        streamCommand = movie.streamUrl,
        mediaId = movie.id,
        vodTitle = movie.title,
        vodPoster = movie.poster
    )

    /**
     * The subtitle reads like "S2 · E5 · Pilot". The title falls back to the episode title when
     * series is null, and command prefers the episode's stream command over the season's.
     */
    fun buildEpisodePlayback(series: Series?, episode: SeriesEpisodeRef) = PlaybackRequest(
        type = PlaybackType.EPISODE,
        title = series?.title ?: episode.title,
        subtitle = "S${episode.seasonNumber} \u00b7 E${episode.episodeNumber} \u00b7 ${episode.title}",
        directUrl = episode.directUrl,
        streamCommand = episode.streamCommand ?: episode.seasonCommand,
        seriesSeasonNumber = episode.seasonNumber,
        seriesEpisodeNumber = episode.episodeNumber,
        mediaId = episode.id,
        vodTitle = series?.title,
        vodPoster = series?.poster,
        vodSeriesId = series?.id,
        vodEpisodeId = episode.id
    )

    fun canPlayEpisode(episode: SeriesEpisodeRef) = episode.isPlayable

    fun setFocusedMovie(movieId: String) {
        _uiState.update { it.copy(focusedMovieId = movieId) }
    }

    fun setFocusedSeries(seriesId: String) {
        _uiState.update { it.copy(focusedSeriesId = seriesId) }
    }

    /**
     * UI state is not changed here; new favorite ids reach it only through the favorite-id
     * collector in init.
     */
    fun toggleMovieFavorite(movieId: String) {
        viewModelScope.launch { repository.toggleMovieFavorite(movieId) }
    }

    fun toggleSeriesFavorite(seriesId: String) {
        viewModelScope.launch { repository.toggleSeriesFavorite(seriesId) }
    }

    companion object {
        internal fun addedTimestamp(raw: String?): Long = CatalogSortKeys.addedTimestamp(raw)
        /**
         * Titles are compared in their natural order. NEWEST computes each timestamp once per item
         * through the pairs, and because the sort is stable, items with equal timestamps keep
         * their input order. DEFAULT returns the input list unchanged.
         */
        internal fun sortMovies(list: List<Movie>, sort: VodSort) = when (sort) {
            VodSort.AZ -> list.sortedBy { it.title }
            VodSort.ZA -> list.sortedByDescending { it.title }
            VodSort.NEWEST -> list.map { it to addedTimestamp(it.added) }.sortedByDescending { it.second }.map { it.first }
            VodSort.DEFAULT -> list
        }
        internal fun sortSeries(list: List<Series>, sort: VodSort) = when (sort) {
            VodSort.AZ -> list.sortedBy { it.title }
            VodSort.ZA -> list.sortedByDescending { it.title }
            VodSort.NEWEST -> list.map { it to addedTimestamp(it.added) }.sortedByDescending { it.second }.map { it.first }
            VodSort.DEFAULT -> list
        }
        /**
         * AZ and ZA both map to "name", so the key does not carry the sort direction; DEFAULT maps
         * to "added", like NEWEST.
         */
        internal fun mapVodSortToBackend(sort: VodSort) = when(sort) {
            VodSort.NEWEST -> "added"
            VodSort.AZ -> "name"
            VodSort.ZA -> "name"
            VodSort.DEFAULT -> "added"
        }
    }

    /**
     * The text field updates at once, while the filters update only after the debounce.
     */
    fun updateSearchText(query: String) {
        _uiState.update { it.copy(searchQuery = query) }
        requestRender()
    }

    /**
     * Clearing also waits for the debounce before the lists drop the search.
     */
    fun clearSearch() {
        _uiState.update { it.copy(searchQuery = "") }
        requestRender()
    }

    /**
     * Restarts the debounce with the current query; it does not skip the delay.
     */
    fun submitSearch() {
        requestRender()
    }

    /**
     * Holds only the four fields the stall check depends on, so distinctUntilChanged compares just
     * these.
     */
    internal data class InitialProgressState(
        val complete: Boolean,
        val checking: Boolean,
        val status: String,
        val stage: String?
    )

    /**
     * Named holder for the four-way combine of favorites, watch progress and the browsing flag.
     */
    internal data class PersonalUpdate(
        val movies: Set<String>,
        val series: Set<String>,
        val progress: List<WatchProgressEntity>,
        val active: Boolean
    )
}
