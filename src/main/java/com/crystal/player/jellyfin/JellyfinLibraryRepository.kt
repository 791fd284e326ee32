/*
 * Reads the user's Jellyfin library through the shared SDK client and turns server items into the
 * app's Movie, Series, season, episode and category models through JellyfinMapper. Every call
 * first asks JellyfinApiClientHolder for a client and returns an empty result when there is none,
 * so no request is made before a client exists. Image URLs are built against the server URL from
 * JellyfinSettingsStore, which is read again each time it is used. Most fetchers turn errors into
 * empty results but rethrow cancellation, while the paged movie and series loaders let request
 * errors reach their callers. getSeriesInfo combines getSeasons and getEpisodes into one detail
 * load.
 */
package com.crystal.player.jellyfin

import android.util.Log
import com.crystal.player.model.Category
import com.crystal.player.model.Movie
import com.crystal.player.model.Series
import com.crystal.player.model.SeriesEpisodeRef
import com.crystal.player.model.SeriesInfo
import com.crystal.player.model.SeriesSeason
import com.crystal.player.model.VodSort
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import org.jellyfin.sdk.api.client.extensions.itemsApi
import org.jellyfin.sdk.api.client.extensions.tvShowsApi
import org.jellyfin.sdk.api.client.extensions.userLibraryApi
import org.jellyfin.sdk.model.api.BaseItemKind
import org.jellyfin.sdk.model.api.ItemFields
import org.jellyfin.sdk.model.api.ItemSortBy

/**
 * Repository for browsing the Jellyfin library: categories, movies, series,
 * seasons, episodes, and search.
 *
 * All DTO → entity mapping is delegated to [JellyfinMapper].
 */
@Singleton
class JellyfinLibraryRepository @Inject constructor(
    private val apiClientHolder: JellyfinApiClientHolder,
    private val settingsStore: JellyfinSettingsStore
) {
    companion object {
        private const val TAG = "JellyfinLibrary"
        /**
         * Public default page size for the paged loaders, favorites and resume items; the two
         * search methods also use it as a fixed cap on results.
         */
        const val DEFAULT_PAGE_SIZE = 50

        /** Standard fields to request from Jellyfin for browse/list views. */
        private val BROWSE_FIELDS = listOf(
            ItemFields.OVERVIEW,
            ItemFields.GENRES,
            ItemFields.PRIMARY_IMAGE_ASPECT_RATIO,
        )
    }

    /**
     * Read from the settings store on every access, so a changed server URL is used by the next
     * mapping call; when no URL is stored, an empty string is passed to the mapper.
     */
    private val baseUrl: String get() = settingsStore.serverUrl ?: ""

    // ─── Categories ──────────────────────────────────────────────────────

    /** Get movie categories; a single category covers all movies. */
    suspend fun getMovieCategories(): List<Category> {
        // With no client the result is an empty list, not the default category that the failure
        // path below returns.
        val client = apiClientHolder.getClient() ?: return emptyList()
        return try {
            client.userLibraryApi.let { api ->
                // Probes the server; the response itself is not used
                val result = api.getLatestMedia(
                    includeItemTypes = listOf(BaseItemKind.MOVIE),
                    limit = 1,
                )
                // This is the same single category as the catch branch returns, so a client that
                // exists always yields exactly one movie category, whether the probe succeeds or
                // fails.
                listOf(JellyfinMapper.createMovieCategory(UUID(0, 0), "Movies"))
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so that a cancelled coroutine stops instead of falling back
            // to the default; Kotlin's coroutine CancellationException is an alias of this class.
            if (e is CancellationException) throw e
            Log.w(TAG, "Failed to discover movie libraries, using default")
            listOf(JellyfinMapper.createMovieCategory(UUID(0, 0), "Movies"))
        }
    }

    /** Get series categories. */
    suspend fun getSeriesCategories(): List<Category> {
        return try {
            // Built locally with no server request and no client check, unlike getMovieCategories.
            listOf(JellyfinMapper.createSeriesCategory(UUID(0, 0), "Series"))
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.w(TAG, "Failed to discover series libraries")
            emptyList()
        }
    }

    // ─── Movies ──────────────────────────────────────────────────────────

    /** Fetch a page of movies from the Jellyfin library. */
    suspend fun getMovies(
        startIndex: Int = 0,
        limit: Int = DEFAULT_PAGE_SIZE,
        sort: VodSort = VodSort.DEFAULT,
    ): JellyfinPagedResult<Movie> {
        // AZ and DEFAULT map to the same request (name, ascending); NEWEST sorts by creation date
        // with the newest first.
        val (jellyfinSort, sortOrder) = when (sort) {
            VodSort.AZ -> ItemSortBy.SORT_NAME to org.jellyfin.sdk.model.api.SortOrder.ASCENDING
            VodSort.ZA -> ItemSortBy.SORT_NAME to org.jellyfin.sdk.model.api.SortOrder.DESCENDING
            VodSort.NEWEST -> ItemSortBy.DATE_CREATED to org.jellyfin.sdk.model.api.SortOrder.DESCENDING
            VodSort.DEFAULT -> ItemSortBy.SORT_NAME to org.jellyfin.sdk.model.api.SortOrder.ASCENDING
        }

        // With no client the page reports totalCount 0 and startIndex 0, even if the caller asked
        // for, say, startIndex 100.
        val client = apiClientHolder.getClient() ?: return JellyfinPagedResult(emptyList(), 0, 0, limit)
        // recursive = true searches nested library folders for movies; this call has no try/catch,
        // so request errors reach the caller.
        val result = client.itemsApi.getItems(
            includeItemTypes = listOf(BaseItemKind.MOVIE),
            sortBy = listOf(jellyfinSort),
            sortOrder = listOf(sortOrder),
            fields = BROWSE_FIELDS,
            startIndex = startIndex,
            limit = limit,
            recursive = true,
            enableImages = true,
            enableUserData = true,
        ).content

        // startIndex and limit echo the request and totalCount is the server's total, e.g.
        // startIndex 50, limit 50 and total 120 leave 20 items after this page.
        return JellyfinPagedResult(
            items = result.items.map { JellyfinMapper.toMovie(it, baseUrl) },
            totalItems = result.totalRecordCount,
            startIndex = startIndex,
            pageSize = limit,
        )
    }

    /** Fetch favorited movies and TV series. */
    suspend fun getFavorites(
        startIndex: Int = 0,
        limit: Int = DEFAULT_PAGE_SIZE,
    ): List<Movie> {
        val client = apiClientHolder.getClient() ?: return emptyList()
        return try {
            // isFavorite limits results to items the current user has marked, and both movies and
            // series are requested in one query.
            val result = client.itemsApi.getItems(
                includeItemTypes = listOf(BaseItemKind.MOVIE, BaseItemKind.SERIES),
                fields = BROWSE_FIELDS,
                startIndex = startIndex,
                limit = limit,
                recursive = true,
                isFavorite = true,
                enableImages = true,
                enableUserData = true,
            ).content
            // Series are mapped through toMovieForGallery too, so the returned List<Movie> mixes
            // both kinds.
            result.items.map { JellyfinMapper.toMovieForGallery(it, baseUrl) }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.e(TAG, "Failed to fetch favorites")
            emptyList()
        }
    }

    /** Fetch items the user has started watching but not finished. */
    suspend fun getContinueWatching(limit: Int = DEFAULT_PAGE_SIZE): List<Movie> {
        val client = apiClientHolder.getClient() ?: return emptyList()
        return try {
            // No start index is passed, so this always returns the first `limit` resume items.
            val result = client.itemsApi.getResumeItems(
                limit = limit,
                fields = BROWSE_FIELDS,
                enableUserData = true,
                enableImages = true,
            ).content
            result.items.map { JellyfinMapper.toMovieForGallery(it, baseUrl) }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.e(TAG, "Failed to fetch resume items")
            emptyList()
        }
    }

    // ─── Series ──────────────────────────────────────────────────────────

    /** Fetch a page of TV series from the Jellyfin library. */
    suspend fun getSeries(
        startIndex: Int = 0,
        limit: Int = DEFAULT_PAGE_SIZE,
        sort: VodSort = VodSort.DEFAULT,
    ): JellyfinPagedResult<Series> {
        // Same sort mapping as getMovies; changing one without the other makes the movie and
        // series lists sort differently.
        val (jellyfinSort, sortOrder) = when (sort) {
            VodSort.AZ -> ItemSortBy.SORT_NAME to org.jellyfin.sdk.model.api.SortOrder.ASCENDING
            VodSort.ZA -> ItemSortBy.SORT_NAME to org.jellyfin.sdk.model.api.SortOrder.DESCENDING
            VodSort.NEWEST -> ItemSortBy.DATE_CREATED to org.jellyfin.sdk.model.api.SortOrder.DESCENDING
            VodSort.DEFAULT -> ItemSortBy.SORT_NAME to org.jellyfin.sdk.model.api.SortOrder.ASCENDING
        }

        // Same empty-page fallback as getMovies: totalCount 0 and startIndex 0 whatever was
        // requested.
        val client = apiClientHolder.getClient() ?: return JellyfinPagedResult(emptyList(), 0, 0, limit)
        // Like getMovies, this call has no try/catch, so request errors reach the caller.
        val result = client.itemsApi.getItems(
            includeItemTypes = listOf(BaseItemKind.SERIES),
            sortBy = listOf(jellyfinSort),
            sortOrder = listOf(sortOrder),
            fields = BROWSE_FIELDS,
            startIndex = startIndex,
            limit = limit,
            recursive = true,
            enableImages = true,
            enableUserData = true,
        ).content

        return JellyfinPagedResult(
            items = result.items.map { JellyfinMapper.toSeries(it, baseUrl) },
            totalItems = result.totalRecordCount,
            startIndex = startIndex,
            pageSize = limit,
        )
    }

    /** Fetch seasons for a TV series. */
    suspend fun getSeasons(seriesId: UUID): List<SeriesSeason> {
        val client = apiClientHolder.getClient() ?: return emptyList()
        return try {
            val result = client.tvShowsApi.getSeasons(
                seriesId = seriesId,
                fields = listOf(ItemFields.OVERVIEW, ItemFields.PRIMARY_IMAGE_ASPECT_RATIO),
                enableUserData = true,
            ).content

            // Seasons are sorted in ascending order of seasonNumber whatever order the server
            // returns; getSeriesInfo relies on the first entry being the lowest, e.g. server order
            // 3, 1, 2 becomes 1, 2, 3.
            result.items.map { JellyfinMapper.toSeriesSeason(it, baseUrl) }
                .sortedBy { it.seasonNumber }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.e(TAG, "Failed to fetch seasons for $seriesId")
            emptyList()
        }
    }

    /** Fetch episodes for a specific season. */
    suspend fun getEpisodes(seriesId: UUID, seasonNumber: Int): List<SeriesEpisodeRef> {
        val client = apiClientHolder.getClient() ?: return emptyList()
        return try {
            val result = client.tvShowsApi.getEpisodes(
                seriesId = seriesId,
                fields = listOf(ItemFields.OVERVIEW),
                season = seasonNumber,
                enableUserData = true,
            ).content

            // The season id is built from the series id and season number, not taken from the
            // server, e.g. season 2 gives "jf_sea_<seriesId>_2", so every episode of one season
            // carries the same id.
            val seasonId = "jf_sea_${seriesId}_$seasonNumber"
            // Episodes are sorted in ascending order of episodeNumber after mapping.
            result.items.map { JellyfinMapper.toSeriesEpisodeRef(it, seasonId) }
                .sortedBy { it.episodeNumber }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.e(TAG, "Failed to fetch episodes for $seriesId season $seasonNumber")
            emptyList()
        }
    }

    /** Get full series info including seasons and first season episodes. */
    suspend fun getSeriesInfo(series: Series): SeriesInfo? {
        // If the app-level series id cannot be parsed, the method returns null instead of
        // throwing.
        val uuid = try {
            JellyfinMapper.extractUuid(series.id)
        } catch (_: Exception) {
            return null
        }
        // getSeasons returns an empty list both when the series has no seasons and when the
        // request fails or no client exists, so these cases cannot be told apart here.
        val seasons = getSeasons(uuid)
        // Only the lowest-numbered season's episodes are loaded now; other seasons need separate
        // getEpisodes calls.
        val firstSeasonEpisodes = if (seasons.isNotEmpty()) {
            getEpisodes(uuid, seasons.first().seasonNumber)
        } else {
            emptyList()
        }

        // The episodes are empty when no seasons came back.
        return SeriesInfo(
            info = series,
            seasons = seasons,
            episodes = firstSeasonEpisodes,
        )
    }

    // ─── Search ──────────────────────────────────────────────────────────

    /** Search movies by name. */
    suspend fun searchMovies(query: String): List<Movie> {
        val client = apiClientHolder.getClient() ?: return emptyList()
        return try {
            // Only the first 50 matches are requested and no sort is given, so the server decides
            // their order.
            val result = client.itemsApi.getItems(
                includeItemTypes = listOf(BaseItemKind.MOVIE),
                fields = BROWSE_FIELDS,
                limit = DEFAULT_PAGE_SIZE,
                recursive = true,
                searchTerm = query,
                enableImages = true,
                enableUserData = true,
            ).content
            result.items.map { JellyfinMapper.toMovie(it, baseUrl) }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.e(TAG, "Movie search failed for '$query'")
            emptyList()
        }
    }

    /** Search series by name. */
    suspend fun searchSeries(query: String): List<Series> {
        val client = apiClientHolder.getClient() ?: return emptyList()
        return try {
            // Same 50-result cap and server-chosen order as searchMovies.
            val result = client.itemsApi.getItems(
                includeItemTypes = listOf(BaseItemKind.SERIES),
                fields = BROWSE_FIELDS,
                limit = DEFAULT_PAGE_SIZE,
                recursive = true,
                searchTerm = query,
                enableImages = true,
                enableUserData = true,
            ).content
            result.items.map { JellyfinMapper.toSeries(it, baseUrl) }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.e(TAG, "Series search failed for '$query'")
            emptyList()
        }
    }

    // ─── Favorites ───────────────────────────────────────────────────────

    /** Toggle favorite status for an item. */
    suspend fun toggleFavorite(itemId: UUID, favorite: Boolean) {
        // With no client the call returns at once without doing anything.
        val client = apiClientHolder.getClient() ?: return
        try {
            // The flag sets the target state, true marks and false unmarks; the current state is
            // not read or flipped.
            if (favorite) {
                client.userLibraryApi.markFavoriteItem(itemId = itemId)
            } else {
                client.userLibraryApi.unmarkFavoriteItem(itemId = itemId)
            }
            Log.d(TAG, "Favorite ${if (favorite) "set" else "removed"} for $itemId")
        } catch (e: Exception) {
            // Other failures are only logged, so the caller gets no signal about whether the
            // change reached the server.
            if (e is CancellationException) throw e
            Log.e(TAG, "Failed to toggle favorite for $itemId")
        }
    }
}
