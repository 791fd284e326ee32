/*
 * Holds one immutable snapshot of everything the VOD screen shows: loading and sync flags, movie
 * and series categories with their selections and focus, series detail data, sort, search, watch
 * progress and error messages.
 */
package com.crystal.player.ui.vod

import com.crystal.player.data.local.WatchProgressEntity
import com.crystal.player.model.Category
import com.crystal.player.model.SeriesInfo
import com.crystal.player.model.SeriesSeason
import com.crystal.player.model.VodSort

/**
 * Every field has a default, so VodUiState() is the starting state: isLoading and isCheckingCache
 * begin true, while isSyncing is false, syncStatus is "IDLE" and lastSyncTimestamp is 0L. Nothing
 * is selected, and error and detailError are null. Series detail failures go in detailError,
 * separate from the screen-wide error.
 */
data class VodUiState(
    val isLoading: Boolean = true,
    val isCheckingCache: Boolean = true,
    val isSyncing: Boolean = false,
    val syncStatus: String = "IDLE",
    val currentSyncStage: String? = null,
    val isInitialSyncCompleted: Boolean = false,
    val isLoadingMore: Boolean = false,
    val movieCategories: List<Category> = emptyList(),
    val seriesCategories: List<Category> = emptyList(),
    val selectedMovieCategoryId: String? = null,
    val selectedSeriesCategoryId: String? = null,
    val focusedMovieId: String? = null,
    val focusedSeriesId: String? = null,
    
    // Series detail states
    val selectedSeriesInfo: SeriesInfo? = null,
    val selectedSeason: SeriesSeason? = null,
    val isSeriesDetailLoading: Boolean = false,
    val isSeasonLoading: Boolean = false,

    val sortOrder: VodSort = VodSort.DEFAULT,
    val searchQuery: String = "",
    val watchProgress: Map<String, WatchProgressEntity> = emptyMap(),
    val favoriteMovieIds: Set<String> = emptySet(),
    val favoriteSeriesIds: Set<String> = emptySet(),
    val resumePercentByKey: Map<String, Int> = emptyMap(),
    val lastSyncTimestamp: Long = 0L,
    val detailError: String? = null,
    val error: String? = null
)

/** Progress is keyed by the item id that the grids and the player share. */
val WatchProgressEntity.contentKey: String get() = id

/** How far into the item the saved position lies, from 0 to 100. */
val WatchProgressEntity.resumePercent: Int
    get() = if (duration > 0) (position * 100 / duration).toInt().coerceIn(0, 100) else 0
