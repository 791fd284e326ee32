/*
 * Backs the Jellyfin browse grid and series detail screens through one StateFlow of
 * JellyfinUiState. Selecting a category fetches its items from the library repository and shows
 * them in a shared grid. Opening a series shows a placeholder header at once, then loads the full
 * series info and the first season's episodes. Each load runs in its own tracked Job, which is
 * cancelled before a new load starts. ensureActive() runs after every suspending fetch, so a
 * cancelled load never writes state. Playback requests are built without suspending, from the
 * repository's direct-play URL.
 */
package com.crystal.player.ui.jellyfin

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.crystal.player.data.IptvRepository
import com.crystal.player.jellyfin.JellyfinLibraryRepository
import com.crystal.player.jellyfin.JellyfinMapper
import com.crystal.player.jellyfin.JellyfinPlaybackRepository
import com.crystal.player.model.Category
import com.crystal.player.model.Movie
import com.crystal.player.model.PlaybackRequest
import com.crystal.player.model.PlaybackType
import com.crystal.player.model.Series
import com.crystal.player.model.SeriesEpisodeRef
import com.crystal.player.model.SeriesInfo
import com.crystal.player.model.SeriesSeason
import com.crystal.player.model.VodSort
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel for Jellyfin browse + series detail.
 */
@HiltViewModel
class JellyfinViewModel @Inject constructor(
    private val jellyfinLibrary: JellyfinLibraryRepository,
    private val jellyfinPlayback: JellyfinPlaybackRepository,
    private val iptvRepository: IptvRepository
) : ViewModel() {
    /**
     * All writes go through update, so state changes from overlapping coroutines are applied one
     * after another and none is lost.
     */
    private val _uiState = MutableStateFlow(JellyfinUiState())
    val uiState: StateFlow<JellyfinUiState> = _uiState.asStateFlow()

    /**
     * categoryJob, detailJob and seasonJob are each cancelled before being replaced, so only the
     * latest request of each kind can reach the UI state.
     */
    private var categoryJob: Job? = null
    private var detailJob: Job? = null
    private var seasonJob: Job? = null
    private var renderJob: Job? = null

    /**
     * Categories are set before the first load, and the "movies" load marks that category selected
     * right away, before any data arrives.
     */
    init {
        loadCategories()
        selectCategory("movies")
    }

    private fun loadCategories() {
        // These ids must match the branches in selectCategory; any other id loads an empty list.
        val categories = listOf(
            Category("fav", "Favourites"),
            Category("resume", "Continue Watching"),
            Category("movies", "Movies"),
            Category("series", "Series")
        )
        _uiState.update { it.copy(categories = categories) }
    }

    fun selectCategory(categoryId: String?) {
        // Cancelling the previous load stops a slower, older category from overwriting the one the
        // user just picked.
        categoryJob?.cancel()
        // Loading and selection are set at once, before the fetch; the previous items stay visible
        // until the new ones replace them.
        _uiState.update { it.copy(isLoading = true, selectedCategoryId = categoryId, error = null) }

        categoryJob = viewModelScope.launch {
            try {
                // The sort is read when the load starts, so setSortOrder must store the new order
                // before it triggers this reload.
                val sort = _uiState.value.sortOrder
                // Only movies and series take the sort order. A null or unknown id falls through
                // to an empty list, and loading still ends normally.
                val filtered = when (categoryId) {
                    "movies" ->
                        jellyfinLibrary.getMovies(sort = sort).items

                    // Series are shown in the shared grid as Movie entries
                    "series" ->
                        jellyfinLibrary.getSeries(sort = sort).items.map { series ->
                            Movie(
                                id = series.id,
                                title = series.title,
                                screenshotUri = series.screenshotUri,
                                screenshot = series.screenshot,
                                description = series.description,
                                added = series.added,
                                year = series.year,
                                ratingImdb = series.ratingImdb,
                                genresStr = series.genresStr,
                                isFavorite = series.isFavorite
                            )
                        }

                    "resume" ->
                        jellyfinLibrary.getContinueWatching()

                    "fav" ->
                        jellyfinLibrary.getFavorites()

                    else -> emptyList()
                }

                // Throws if this job was cancelled while fetching, so a superseded load cannot
                // overwrite newer state.
                ensureActive()

                // items and filteredItems get the same list, and focus moves to the first entry.
                // On an empty result, focus becomes null.
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        items = filtered,
                        filteredItems = filtered,
                        focusedItemId = filtered.firstOrNull()?.id,
                        watchProgress = emptyMap(),
                        error = null
                    )
                }

            } catch (e: Exception) {
                // Cancellation is rethrown, so a normal cancel is never logged or shown as an
                // error.
                if (e is kotlinx.coroutines.CancellationException) throw e
                Log.e("JellyfinViewModel", "Failed to load category $categoryId", e)
                // A load that fails after being cancelled leaves the newer load's state untouched.
                ensureActive()
                _uiState.update {
                    it.copy(isLoading = false, error = e.message ?: "Failed to load content")
                }
            }
        }
    }

    fun setSortOrder(sortOrder: VodSort) {
        // Picking the current order again returns early and does not reload.
        if (_uiState.value.sortOrder == sortOrder) return
        _uiState.update { it.copy(sortOrder = sortOrder) }
        // Reloads whatever category is selected. If none is selected, the grid ends up empty.
        selectCategory(_uiState.value.selectedCategoryId)
    }

    /**
     * The id is not checked against the loaded items.
     */
    fun setFocusedItem(itemId: String) {
        _uiState.update { it.copy(focusedItemId = itemId) }
    }

    /**
     * This coroutine is not tracked, so changing category does not cancel it. Any failure,
     * including a failure to extract the id, is only logged.
     */
    fun toggleFavorite(itemId: String) {
        viewModelScope.launch {
            try {
                val uuid = JellyfinMapper.extractUuid(itemId)
                // The item is looked up by its full id in the current items. If it is missing, the
                // toggle does nothing and makes no server call.
                val currentItem = _uiState.value.items.find { it.id == itemId } ?: return@launch
                val newFavState = !currentItem.isFavorite
                // The server is updated first. Local state changes only if that call succeeds, so
                // a failure leaves the UI unchanged.
                jellyfinLibrary.toggleFavorite(uuid, newFavState)

                // Update local state
                _uiState.update { state ->
                    val updatedItems = state.items.map { item ->
                        if (item.id == itemId) item.copy(isFavorite = newFavState) else item
                    }
                    // filteredItems is reset to the updated items list, just as selectCategory
                    // sets both lists.
                    state.copy(items = updatedItems, filteredItems = updatedItems)
                }
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                Log.e("JellyfinViewModel", "Failed to toggle favorite", e)
            }
        }
    }

    // ── Playback ──

    fun buildPlaybackRequest(item: Movie): PlaybackRequest {
        // Builds the request without suspending. The grid id is reduced to a uuid for the URL,
        // while the request keeps the full id.
        val uuid = JellyfinMapper.extractUuid(item.id)
        val url = jellyfinPlayback.getDirectPlayUrl(uuid)
        return PlaybackRequest(
            type = PlaybackType.MOVIE,
            title = item.title,
            subtitle = item.description,
            directUrl = url,
            mediaId = item.id
        )
    }

    // ── Series Detail ──

    fun loadSeriesInfo(item: Movie) {
        // Both jobs are cancelled. selectSeason launches its own job rather than a child of
        // detailJob, so cancelling detailJob alone would not stop it.
        detailJob?.cancel()
        seasonJob?.cancel()
        // A placeholder built from the grid item lets the detail screen show its header at once,
        // with no seasons or episodes yet.
        _uiState.update {
            it.copy(
                selectedSeriesInfo = SeriesInfo(
                    info = Series(
                        id = item.id,
                        title = item.title,
                        screenshotUri = item.screenshotUri,
                        screenshot = item.screenshot,
                        description = item.description,
                        genresStr = item.genresStr,
                        year = item.year,
                        ratingImdb = item.ratingImdb,
                        isFavorite = item.isFavorite
                    ),
                    seasons = emptyList(),
                    episodes = emptyList()
                ),
                selectedSeason = null,
                isSeriesDetailLoading = true
            )
        }

        detailJob = viewModelScope.launch {
            try {
                val series = Series(
                    id = item.id,
                    title = item.title,
                    screenshotUri = item.screenshotUri,
                    screenshot = item.screenshot,
                    description = item.description,
                    genresStr = item.genresStr,
                    year = item.year,
                    ratingImdb = item.ratingImdb,
                    isFavorite = item.isFavorite
                )
                // A null result keeps the placeholder and stops the loading state, without setting
                // an error.
                val seriesInfo = jellyfinLibrary.getSeriesInfo(series) ?: run {
                    ensureActive()
                    _uiState.update { it.copy(isSeriesDetailLoading = false) }
                    return@launch
                }

                ensureActive()

                // The season stays null here; selectSeason sets it.
                _uiState.update {
                    it.copy(
                        selectedSeriesInfo = seriesInfo,
                        selectedSeason = null,
                        isSeriesDetailLoading = false
                    )
                }

                // The first season is opened automatically. A series with no seasons shows no
                // episodes.
                if (seriesInfo.seasons.isNotEmpty()) {
                    selectSeason(seriesInfo.seasons.first())
                }
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                Log.e("JellyfinViewModel", "Failed to load series info", e)
                ensureActive()
                _uiState.update { it.copy(isSeriesDetailLoading = false) }
            }
        }
    }

    fun selectSeason(season: SeriesSeason) {
        seasonJob?.cancel()
        // Reads the series id from state, so loadSeriesInfo must have run first. Without it, the
        // function returns after cancelling any pending season load.
        val seriesId = _uiState.value.selectedSeriesInfo?.info?.id ?: return
        // The season is set before its episodes load, so the selection shows right away.
        _uiState.update { it.copy(selectedSeason = season, isSeasonLoading = true) }

        seasonJob = viewModelScope.launch {
            try {
                val uuid = JellyfinMapper.extractUuid(seriesId)
                // Episodes are requested by series uuid and season number.
                val episodes = jellyfinLibrary.getEpisodes(uuid, season.seasonNumber)

                ensureActive()

                _uiState.update {
                    // If the detail was cleared in the meantime, the loading flag is reset and the
                    // episodes are dropped. Otherwise they replace the previous season's episodes.
                    val current = it.selectedSeriesInfo ?: return@update it.copy(isSeasonLoading = false)
                    it.copy(
                        selectedSeriesInfo = current.copy(episodes = episodes),
                        selectedSeason = season,
                        isSeasonLoading = false
                    )
                }
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                Log.e("JellyfinViewModel", "Failed to select season", e)
                ensureActive()
                _uiState.update { it.copy(isSeasonLoading = false) }
            }
        }
    }

    /**
     * Returns true for every episode.
     */
    fun canPlayEpisode(episode: SeriesEpisodeRef): Boolean = true

    /**
     * For S2 E5 titled "Pilot", the subtitle is "S2 · E5 · Pilot". With no series, the title falls
     * back to the episode title and the series fields are null.
     */
    fun buildEpisodePlayback(series: Series?, episode: SeriesEpisodeRef): PlaybackRequest {
        val uuid = JellyfinMapper.extractUuid(episode.id)
        val url = jellyfinPlayback.getDirectPlayUrl(uuid)

        return PlaybackRequest(
            type = PlaybackType.EPISODE,
            title = series?.title ?: episode.title,
            subtitle = "S${episode.seasonNumber} · E${episode.episodeNumber} · ${episode.title}",
            directUrl = url,
            seriesEpisodeNumber = episode.episodeNumber,
            mediaId = episode.id,
            vodTitle = series?.title,
            vodPoster = series?.poster,
            vodSeriesId = series?.id,
            vodEpisodeId = episode.id
        )
    }

    /**
     * Jobs are cancelled before clearing, so an in-flight load cannot bring the closed series
     * back.
     */
    fun clearSeriesInfo() {
        detailJob?.cancel()
        seasonJob?.cancel()
        _uiState.update {
            it.copy(
                selectedSeriesInfo = null,
                selectedSeason = null,
                isSeriesDetailLoading = false,
                isSeasonLoading = false
            )
        }
    }
}
