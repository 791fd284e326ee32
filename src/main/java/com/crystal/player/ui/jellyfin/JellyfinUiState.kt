/*
 * Immutable snapshot of one screen's data: full and filtered item lists, categories, sort order,
 * series and season detail with their own loading flags, watch progress keyed by string id, and an
 * error message.
 */
package com.crystal.player.ui.jellyfin

import com.crystal.player.data.local.WatchProgressEntity
import com.crystal.player.model.Category
import com.crystal.player.model.Movie
import com.crystal.player.model.SeriesInfo
import com.crystal.player.model.SeriesSeason
import com.crystal.player.model.VodSort

/**
 * Defaults describe the state before any load: nothing loading, empty lists and map, no error, but
 * selectedCategoryId starts as "fav" rather than null.
 */
data class JellyfinUiState(
    val isLoading: Boolean = false,
    val items: List<Movie> = emptyList(),
    val categories: List<Category> = emptyList(),
    val filteredItems: List<Movie> = emptyList(),
    val selectedCategoryId: String? = "fav",
    val focusedItemId: String? = null,
    val sortOrder: VodSort = VodSort.DEFAULT,
    val selectedSeriesInfo: SeriesInfo? = null,
    val selectedSeason: SeriesSeason? = null,
    val isSeriesDetailLoading: Boolean = false,
    val isSeasonLoading: Boolean = false,
    val watchProgress: Map<String, WatchProgressEntity> = emptyMap(),
    val error: String? = null
)
