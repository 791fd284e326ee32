/*
 * Coordinates the app's IPTV data: remote calls go through XtreamApi, and results are written to
 * Room through CacheDao and EpgDao, with every stored row keyed by cacheAccountKey. Most public
 * suspend methods run through withSession, which pins one Xtream session on the IO dispatcher so
 * account checks and cache keys stay consistent for the whole call. The live catalogue is fetched
 * whole and checked for completeness and emptiness, and only then swapped into Room under a mutex.
 * Cached movies and series are read back as lists, Flows or Paging 3 pagers. EPG data is fetched,
 * shifted by a local offset and stored per channel.
 */
package com.crystal.player.data

import android.util.Log
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.crystal.player.api.AuthManager
import com.crystal.player.api.OriginPolicy
import com.crystal.player.api.XtreamApi
import com.crystal.player.api.XtreamSessionContext
import com.crystal.player.data.local.CacheDao
import com.crystal.player.data.local.CacheMetadataEntity
import com.crystal.player.data.local.CatalogPagingSource
import com.crystal.player.data.local.CatalogQuery
import com.crystal.player.data.local.CategoryEntity
import com.crystal.player.data.local.ChannelEntity
import com.crystal.player.data.local.EpgDao
import com.crystal.player.data.local.EpgEntity
import com.crystal.player.data.local.MovieEntity
import com.crystal.player.data.local.SeriesEntity
import com.crystal.player.data.local.VODFavoriteEntity
import com.crystal.player.data.local.WatchProgressEntity
import com.crystal.player.data.local.toEntity
import com.crystal.player.data.local.toProgram
import com.crystal.player.model.Category
import com.crystal.player.model.Channel
import com.crystal.player.model.EpgProgram
import com.crystal.player.model.Movie
import com.crystal.player.model.Profile
import com.crystal.player.model.Series
import com.crystal.player.model.SeriesDetailPayload
import com.crystal.player.model.SeriesEpisodeRef
import com.crystal.player.model.SeriesInfo
import com.crystal.player.model.SeriesSeason
import com.crystal.player.model.VodSort
import com.crystal.player.model.XtreamCatalogPage
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.io.IOException
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * A single shared instance, so liveRefreshMutex serialises live refreshes across every caller. The
 * internal members are reachable by the load helpers in the files beside it, which extend this
 * repository.
 */
@Singleton
class IptvRepository @Inject constructor(
    internal val api: XtreamApi,
    internal val authManager: AuthManager,
    internal val epgDao: EpgDao,
    internal val cacheDao: CacheDao,
    private val moshi: Moshi
) {
    /**
     * Held by refreshLiveCatalog so that two refreshes never interleave their fetch and
     * replaceLiveCatalog steps. A second caller suspends until the first one finishes.
     */
    private val liveRefreshMutex = Mutex()

    /**
     * Cache namespace for persistent catalogue state, taken from the operation-bound
     * session when there is one.
     */
    val cacheAccountKey: String
        get() {
            // A session bound to the current operation takes priority over the global one.
            // ensureCurrent runs against it before its key is used. If that session carries no
            // accountKey, the global key is used instead.
            val operationSession = XtreamSessionContext.Key.current()
            if (operationSession != null) {
                authManager.ensureCurrent(operationSession)
                return operationSession.accountKey ?: authManager.cacheAccountKey
            }
            return authManager.cacheAccountKey
        }

    /**
     * Wraps the operation-bound session, or a fresh snapshot of the auth state when none is bound,
     * as an element that can be added to a coroutine context.
     */
    internal fun sessionContext(): XtreamSessionContext =
        XtreamSessionContext(XtreamSessionContext.Key.current() ?: authManager.snapshot())

    /**
     * Does nothing outside an operation session. The refresh methods call it after their network
     * work and just before writing to Room.
     */
    fun ensureSessionCurrent() {
        XtreamSessionContext.Key.current()?.let(authManager::ensureCurrent)
    }

    // Runs the block on IO bound to the inherited session, or to a snapshot of the current one.
    suspend fun <T> withSession(block: suspend () -> T): T {
        // Reading the element from the coroutine context lets a nested withSession call reuse the
        // outer session instead of taking a new snapshot.
        val inherited = currentCoroutineContext()[XtreamSessionContext.Key]
        val session = inherited?.session ?: authManager.snapshot()
        authManager.ensureCurrent(session)
        // The inherited element is reused as it is; otherwise a new one wraps the snapshot, so the
        // block and any nested calls run under that one session.
        return withContext(Dispatchers.IO + (inherited ?: XtreamSessionContext(session))) { block() }
    }

    /**
     * Parameterized List types need Types.newParameterizedType for Moshi. Each adapter is built
     * once, on first use.
     */
    internal val seasonsListAdapter by lazy {
        moshi.adapter<List<SeriesSeason>>(
            Types.newParameterizedType(List::class.java, SeriesSeason::class.java)
        )
    }
    internal val episodesListAdapter by lazy {
        moshi.adapter<List<SeriesEpisodeRef>>(
            Types.newParameterizedType(List::class.java, SeriesEpisodeRef::class.java)
        )
    }

    companion object {
        private const val TAG = "IptvRepository"
        /**
         * 12 h = 43,200,000 ms, the freshness window used by isCacheValid.
         */
        private const val CACHE_TIMEOUT_MS = 12 * 60 * 60 * 1000L // 12 hours
        /**
         * Same 12-hour value as CACHE_TIMEOUT_MS, kept as its own constant for series detail.
         */
        internal const val SERIES_DETAIL_CACHE_TIMEOUT_MS = 12 * 60 * 60 * 1000L
        /**
         * Used by fetchLiveChannels as the batch size for concurrent page requests.
         */
        private const val MAX_CONCURRENT_PAGE_REQUESTS = 4
    }

    /**
     * Returns false when no metadata row exists for this account and key. Otherwise the entry is
     * fresh while younger than 12 hours: a fetch 11 hours ago is valid, one 13 hours ago is not.
     */
    internal suspend fun isCacheValid(key: String): Boolean {
        val meta = cacheDao.getMetadata(cacheAccountKey, key) ?: return false
        return System.currentTimeMillis() - meta.lastFetchTimestamp < CACHE_TIMEOUT_MS
    }

    /**
     * Stamps the resource with the current time under the current account, which restarts the
     * 12-hour window that isCacheValid checks.
     */
    internal suspend fun updateCacheTimestamp(key: String) {
        cacheDao.updateMetadata(
            CacheMetadataEntity(
                accountKey = cacheAccountKey,
                key = key,
                lastFetchTimestamp = System.currentTimeMillis()
            )
        )
    }

    /**
     * Generation stamped onto inserted movie and series rows; it is 0 when the account has no sync
     * metadata yet.
     */
    private suspend fun activeGeneration(): Long =
        cacheDao.getSyncMetadata(cacheAccountKey)?.activeGeneration ?: 0L

    internal fun normalizeLogoUrl(logo: String?): String? {
        // Null, empty and whitespace-only logos become null without consulting the server URL.
        if (logo.isNullOrBlank()) return null
        // Resolve relative artwork against the configured origin; an unresolvable value maps to null.
        return authManager.serverUrl.let(OriginPolicy::serverBase).resolve(logo)?.toString()
    }

    /**
     * Uses plain withContext on IO rather than withSession, so no session is snapshotted or
     * checked before the block runs.
     */
    suspend fun connect(
        username: String,
        password: String,
        liveFormat: String = "ts"
    ): Result<Profile> =
        withContext(Dispatchers.IO) { connectSession(username, password, liveFormat) }

    // ── Channels ────────────────────────────────────────
    suspend fun getChannels(forceRefresh: Boolean = false): List<Channel> =
        withSession { loadChannels(forceRefresh) }

    /**
     * Refreshes the live catalogue under a mutex. Channels and categories are fetched and
     * validated before Room is changed.
     */
    suspend fun refreshLiveCatalog(): LiveCatalog = withSession {
        liveRefreshMutex.withLock {
            api.invalidateLiveCatalog()
            val channels = fetchLiveChannels()
            // A null category payload is treated as an error rather than as an empty list.
            val categories = api.getLiveCategories().data
                ?: throw IOException("Missing live categories")
            // Either list being empty aborts before any Room write, so the saved playlist stays as
            // it was.
            if (channels.isEmpty() || categories.isEmpty()) {
                throw IOException("Empty live catalogue; keeping the saved playlist")
            }
            // Re-checks the session after the network calls, which can be slow, and immediately
            // before the write.
            ensureSessionCurrent()
            // The key is captured once, so every row and the replace call use the same account.
            val accountId = cacheAccountKey
            // Every channel entity is built with isFavorite 0. Categories keep the first of any
            // duplicate ids, and sortOrder is the index after de-duplication: ids A, B, A, C
            // become A=0, B=1, C=2.
            cacheDao.replaceLiveCatalog(
                accountId,
                channels.map { channel ->
                    ChannelEntity(
                        accountKey = accountId,
                        id = channel.id,
                        name = channel.name,
                        streamUrl = channel.streamUrl,
                        logo = normalizeLogoUrl(channel.logo),
                        tvGenreId = channel.genreId,
                        number = channel.number,
                        xmltvId = channel.xmltvId,
                        isFavorite = 0
                    )
                },
                categories.distinctBy { it.id }.mapIndexed { index, category ->
                    CategoryEntity(accountId, category.id, category.title, type = "live", sortOrder = index)
                },
                System.currentTimeMillis()
            )
            // Channels are read back from Room rather than returned from the fetch, so the result
            // reflects what was stored.
            LiveCatalog(getCachedChannels(), categories.distinctBy { it.id })
        }
    }

    internal suspend fun fetchLiveChannels(): List<Channel> {
        // Page 1 of the '*' genre listing decides the strategy. If it has no items, the unpaged
        // getChannels call is used instead.
        val firstPage = api.getChannelsByGenre("*", page = 1)
        val directItems = firstPage.data?.items.orEmpty()
        val items = if (directItems.isNotEmpty()) {
            val totalItems = firstPage.data?.totalItems ?: directItems.size
            val maxPageItems = firstPage.data?.maxPageItems ?: directItems.size
            // One page is enough when the server reports no positive page size, or when the total
            // fits on that page.
            if (maxPageItems <= 0 || totalItems <= maxPageItems) {
                directItems
            } else {
                // Ceiling division: 250 items at 100 per page gives (250+99)/100 = 3 pages.
                val totalPages = (totalItems + maxPageItems - 1) / maxPageItems
                val allItems = directItems.toMutableList()
                // Pages 2..N are fetched in batches of at most 4 concurrent requests. Each batch
                // is awaited and appended in page order before the next batch starts; 10 pages
                // give the batches [2..5], [6..9], [10].
                for (pages in ((2..totalPages).toList()).chunked(MAX_CONCURRENT_PAGE_REQUESTS)) {
                    // coroutineScope makes one failed page request cancel its batch siblings and
                    // propagate the error.
                    allItems += coroutineScope {
                        pages.map { pageNumber ->
                            async { api.getChannelsByGenre("*", page = pageNumber).data?.items.orEmpty() }
                        }.awaitAll().flatten()
                    }
                }
                allItems
            }
        } else {
            api.getChannels().data?.items.orEmpty()
        }
        // On the paged path, page 1's totalItems is compared against the final list. A mismatch
        // throws, so a partial list never reaches the Room write. A null total, or the unpaged
        // fallback, whose list page 1's total does not describe, skips the check.
        val expectedTotal = firstPage.data?.totalItems?.takeIf { directItems.isNotEmpty() }
        if (expectedTotal != null && expectedTotal != items.size) {
            throw IOException("Incomplete live catalogue")
        }
        return items
    }

    suspend fun refreshLiveChannel(channel: Channel): Channel =
        withSession {
            api.invalidateCatalog()
            // A missing or blank genre searches the '*' listing.
            val categoryId = channel.genreId?.takeIf(String::isNotBlank) ?: "*"
            var page = 1
            // Scans at most 64 pages of the channel's category, looking for the channel's id.
            while(page <= 64) {
                val response = api.getChannelsByGenre(categoryId, page)
                val pageData = response.data ?: throw IOException("Missing live channel page")
                val items = pageData.items.orEmpty()
                val fresh = items.firstOrNull { it.id == channel.id }
                if (fresh != null) {
                    // A matching channel without a stream URL is an error, and nothing is stored
                    // for it.
                    if (fresh.streamUrl.isNullOrBlank()) throw IOException("Empty live channel command")
                    ensureSessionCurrent()
                    // The entity is built with favourite 0. The value returned by refreshChannel
                    // becomes the returned channel's isFavorite.
                    val isFavorite = cacheDao.refreshChannel(
                        ChannelEntity(
                            accountKey = cacheAccountKey,
                            id = fresh.id,
                            name = fresh.name,
                            streamUrl = fresh.streamUrl,
                            logo = normalizeLogoUrl(fresh.logo),
                            tvGenreId = fresh.genreId,
                            number = fresh.number,
                            xmltvId = fresh.xmltvId,
                            isFavorite = 0
                        )
                    )
                    return@withSession fresh.copy(isFavorite = isFavorite)
                }
                val pageSize = pageData.maxPageItems ?: items.size
                // Stops when a page is empty, when the page size is unusable, or when the pages
                // seen cover the total. For example, on page 3 with 50-item pages and a total of
                // 140, 3*50 = 150 ≥ 140, so the scan stops. toLong keeps the product from
                // overflowing Int.
                if (
                    items.isEmpty() ||
                    pageSize <= 0 ||
                    page.toLong() * pageSize >= (pageData.totalItems ?: items.size)
                ) break
                page++
            }
            // Reached after the loop breaks, or after 64 pages without a match.
            throw IOException("Selected live channel not found")
        }

    suspend fun invalidateRemoteCatalog() {
        api.invalidateCatalog()
    }

    // ── VOD Streams Paged ───────────────────────────────
    suspend fun getMovies(
        category: String = "*",
        page: Int = 1,
        sortby: String? = null
    ): XtreamCatalogPage<Movie>? =
        withSession { loadMoviesPage(page, category, sortby) }

    // ── Series Streams Paged ────────────────────────────
    suspend fun getSeries(
        category: String = "*",
        page: Int = 1,
        sortby: String? = null
    ): XtreamCatalogPage<Series>? =
        withSession { loadSeriesPage(page, category, sortby) }

    suspend fun searchMovies(query: String): XtreamCatalogPage<Movie>? =
        withSession { MovieSearch(this, query)() }

    suspend fun searchSeries(query: String): XtreamCatalogPage<Series>? =
        withSession { searchSeriesPage(query) }

    suspend fun setChannelFavorite(id: String, isFavorite: Boolean) =
        withSession {
            cacheDao.setLiveFavorite(cacheAccountKey, id, isFavorite)
        }

    /**
     * The DAO receives the full row stamped with the active generation along with the flag, not
     * just the id.
     */
    suspend fun setMovieFavorite(movie: Movie, isFavorite: Boolean) =
        withSession {
            cacheDao.setMovieFavorite(movie.toEntity(cacheAccountKey, activeGeneration()), isFavorite)
        }

    suspend fun setSeriesFavorite(series: Series, isFavorite: Boolean) =
        withSession {
            cacheDao.setSeriesFavorite(series.toEntity(cacheAccountKey, activeGeneration()), isFavorite)
        }

    suspend fun getVodFavoriteIds(type: String): List<String> =
        withSession { cacheDao.getFavoriteIds(cacheAccountKey, type) }

    suspend fun getAllVodFavorites(): List<VODFavoriteEntity> =
        withSession { cacheDao.getAllFavorites(cacheAccountKey) }

    /**
     * Single-row inserts are stamped with the active generation, the same as the list variants.
     */
    suspend fun cacheMovieMetadata(movie: Movie) =
        withSession {
            cacheDao.insertMovies(listOf(movie.toEntity(cacheAccountKey, activeGeneration())))
        }

    suspend fun cacheSeriesMetadata(series: Series) =
        withSession {
            cacheDao.insertSeries(listOf(series.toEntity(cacheAccountKey, activeGeneration())))
        }

    /**
     * Account and generation are read once per list, so every row in a batch shares them.
     */
    suspend fun cacheMoviesList(movies: List<Movie>) {
        withSession {
            val accountId = cacheAccountKey
            val generation = activeGeneration()
            cacheDao.insertMovies(movies.map { it.toEntity(accountId, generation) })
        }
    }

    suspend fun cacheSeriesList(series: List<Series>) {
        withSession {
            val accountId = cacheAccountKey
            val generation = activeGeneration()
            cacheDao.insertSeries(series.map { it.toEntity(accountId, generation) })
        }
    }

    suspend fun saveWatchProgress(
        id: String,
        position: Long,
        duration: Long,
        isMovie: Boolean = false,
        parentSeriesId: String? = null,
        title: String? = null,
        poster: String? = null,
        episodeTitle: String? = null
    ) =
        withSession { WatchProgressSaver(this, duration, id, position, isMovie, parentSeriesId, title, poster, episodeTitle)() }

    suspend fun getWatchProgress(id: String): WatchProgressEntity? =
        withSession {
            cacheDao.getWatchProgress(cacheAccountKey, id)
        }

    suspend fun getAllWatchProgress(): List<WatchProgressEntity> =
        withSession {
            cacheDao.getAllWatchProgress(cacheAccountKey)
        }

    suspend fun deleteWatchProgress(id: String) =
        withSession {
            cacheDao.deleteWatchProgress(cacheAccountKey, id)
        }

    suspend fun getSeriesDetail(seriesId: String): SeriesDetailPayload? =
        withSession { loadSeriesDetail(seriesId) }

    // ── Offline Cache Accessors ─────────────────────────────

    suspend fun getAllCachedMovies(): List<Movie> =
        withSession { cacheDao.getMovies(cacheAccountKey).map { mapCachedMovie(it) } }

    /**
     * The factory runs for each new PagingSource, so each invalidation re-reads cacheAccountKey.
     * The false flag selects movies; pagedSeries passes true. The first load reads 120 rows, later
     * loads read 60, and at most 240 items stay in memory. With placeholders, a jump of more than
     * 120 positions reloads from the new position.
     */
    fun pagedMovies(category: String?, search: String, sort: VodSort): Flow<PagingData<Movie>> = Pager(
        config = PagingConfig(pageSize = 60, enablePlaceholders = true, prefetchDistance = 20, initialLoadSize = 120, maxSize = 240, jumpThreshold = 120),
        pagingSourceFactory = {
            val query = CatalogQuery(cacheAccountKey, false, category, search, sort)
            CatalogPagingSource { limit, offset -> MoviePageLoader(this, query)(offset, limit) }
        }
    ).flow

    fun pagedSeries(category: String?, search: String, sort: VodSort): Flow<PagingData<Series>> = Pager(
        config = PagingConfig(pageSize = 60, enablePlaceholders = true, prefetchDistance = 20, initialLoadSize = 120, maxSize = 240, jumpThreshold = 120),
        pagingSourceFactory = {
            val query = CatalogQuery(cacheAccountKey, true, category, search, sort)
            CatalogPagingSource { limit, offset -> SeriesPageLoader(this, query)(offset, limit) }
        }
    ).flow

    /**
     * Does nothing when the movie is not cached. Otherwise the new flag is the inverse of
     * membership in the current favourite ids, so an id already listed is set to false.
     */
    suspend fun toggleMovieFavorite(id: String) = withSession {
        cacheDao.movieById(cacheAccountKey, id)?.let { entity ->
            val favorites = cacheDao.getFavoriteMovieIds(cacheAccountKey)
            cacheDao.setMovieFavorite(entity, id !in favorites)
        }
    }

    /**
     * Same toggle rule as toggleMovieFavorite, applied to cached series.
     */
    suspend fun toggleSeriesFavorite(id: String) = withSession {
        cacheDao.seriesById(cacheAccountKey, id)?.let { entity ->
            val favorites = cacheDao.getFavoriteSeriesIds(cacheAccountKey)
            cacheDao.setSeriesFavorite(entity, id !in favorites)
        }
    }

    /**
     * The observe methods do not go through withSession. They read cacheAccountKey once when
     * called, so each Flow keeps following the account that was current at that moment.
     */
    fun observeCachedMovies(): Flow<List<Movie>> =
        cacheDao.getMoviesFlow(cacheAccountKey).map { entities -> entities.map { mapCachedMovie(it) } }

    fun observeCachedSeries(): Flow<List<Series>> =
        cacheDao.getSeriesFlow(cacheAccountKey).map { entities -> entities.map { mapCachedSeries(it) } }

    /**
     * Categories from the cache always carry a null third field.
     */
    fun observeCachedCategories(type: String): Flow<List<Category>> =
        cacheDao.getCategoriesFlow(cacheAccountKey, type).map { entities ->
            entities.map { Category(it.id, it.title, null) }
        }

    /**
     * Converted to a Set for membership checks; duplicate ids collapse.
     */
    fun observeVodFavoriteIds(type: String): Flow<Set<String>> =
        cacheDao.getFavoriteIdsFlow(cacheAccountKey, type).map { it.toSet() }

    fun observeWatchProgress(): Flow<List<WatchProgressEntity>> = cacheDao.getWatchProgressFlow(cacheAccountKey)

    suspend fun getCachedChannels(genreId: String? = null): List<Channel> =
        withSession { loadCachedChannels(genreId) }

    suspend fun getCachedLiveCategories(): List<Category> =
        withSession { cacheDao.getCategories(cacheAccountKey, "live").map { Category(it.id, it.title, null) } }

    suspend fun getCachedMoviesByCategory(categoryId: String): List<Movie> =
        withSession { loadCachedMoviesByCategory(categoryId) }

    suspend fun getAllCachedSeries(): List<Series> =
        withSession { cacheDao.getSeries(cacheAccountKey).map { mapCachedSeries(it) } }

    suspend fun getCachedSeriesByCategory(categoryId: String): List<Series> =
        withSession { loadCachedSeriesByCategory(categoryId) }

    /**
     * A null stored stream URL becomes an empty command. The favourite column is an int, and only
     * 1 counts as true.
     */
    internal fun mapCachedMovie(entity: MovieEntity) = Movie(
        id = entity.id, title = entity.title, streamUrl = entity.streamUrl ?: "", screenshotUri = entity.poster,
        description = entity.description, categoryId = entity.categoryId, ratingImdb = entity.ratingImdb, year = entity.year,
        added = entity.added, isFavorite = entity.isFavorite == 1
    )

    /**
     * The stored added value maps to added for series.
     */
    internal fun mapCachedSeries(entity: SeriesEntity) = Series(
        id = entity.id, title = entity.title, screenshotUri = entity.poster, plot = entity.description,
        categoryId = entity.categoryId, ratingImdb = entity.ratingImdb, year = entity.year,
        added = entity.added, isFavorite = entity.isFavorite == 1
    )

    suspend fun getSeasonEpisodes(seriesId: String, season: SeriesSeason): List<SeriesEpisodeRef> =
        withSession { loadSeasonEpisodes(seriesId, season) }

    suspend fun mapEpisodesForSeason(seriesId: String, season: SeriesSeason): List<SeriesEpisodeRef> =
        withSession {
            // The API takes the base series id; anything after ':' is dropped.
            val originalSeriesId = seriesId.substringBefore(":")
            api.getSeasonEpisodes(originalSeriesId, season.seasonNumber)
        }

    suspend fun getSeriesInfo(seriesId: String, series: Series? = null, forceRefresh: Boolean = false): SeriesInfo? =
        withSession { SeriesInfoLoader(series, seriesId, forceRefresh, this)() }

    suspend fun getLiveCategories(forceRefresh: Boolean = false): List<Category> =
        withSession { loadLiveCategories(forceRefresh) }

    suspend fun getVodCategories(forceRefresh: Boolean = false): List<Category> =
        withSession { loadVodCategories(forceRefresh) }

    suspend fun getSeriesCategories(forceRefresh: Boolean = false): List<Category> =
        withSession { loadSeriesCategories(forceRefresh) }

    // ── EPG ──────────────────────────────────────────────
    suspend fun getShortEpg(channelId: String, offsetSecs: Long = authManager.epgOffset * 3600L): List<EpgProgram> =
        withSession {
            try {
                // Null data is treated as an empty programme list.
                val programs = api.getShortEpg(channelId).data.orEmpty()
                // Times are Unix seconds. offsetSecs shifts server timestamps onto local time, so
                // a programme is current when start+offset ≤ now < stop+offset.
                val nowLocal = System.currentTimeMillis() / 1000
                val hasCurrent = programs.any { p ->
                    p.startTimestamp + offsetSecs <= nowLocal &&
                        p.stopTimestamp + offsetSecs > nowLocal
                }
                // Without a current programme in the short EPG, merge in the full guide.
                val combined = if (hasCurrent) {
                    programs
                } else {
                    try {
                        (
                            api.getCurrentAndUpcomingEpg(channelId, nowLocal - offsetSecs) + programs
                            )
                            .distinctBy { it.startTimestamp to it.stopTimestamp }
                            .sortedBy { it.startTimestamp }
                    } catch (exception: Exception) {
                        // Cancellation is always rethrown. A fallback failure propagates only when
                        // there are no short-EPG rows to return instead.
                        if (exception is CancellationException) throw exception
                        if (programs.isEmpty()) throw exception
                        Log.w(TAG, "Full-guide fallback unavailable for channel $channelId")
                        programs
                    }
                }.map { cleanProgram(it) }
                // An empty result writes nothing, so the channel's existing rows stay.
                if (combined.isEmpty()) return@withSession combined

                val entities = combined.map { p ->
                    val start = if (p.startTimestamp > 0) p.startTimestamp + offsetSecs else System.currentTimeMillis() / 1000
                    val stopDuration = p.duration?.toLong() ?: 1800L
                    val stop = if (p.stopTimestamp > 0) p.stopTimestamp + offsetSecs else (start + stopDuration)
                    // The id is made from the channel, start and stop, so the same slot always
                    // gets the same id.
                    EpgEntity(
                        accountKey = cacheAccountKey,
                        id = "${channelId}_${start}_${stop}",
                        channelId = channelId,
                        title = p.title,
                        description = p.description,
                        startTimestamp = start,
                        stopTimestamp = stop
                    )
                }
                val accountId = cacheAccountKey
                // Old programmes are purged relative to the current time before this channel's
                // rows are replaced.
                epgDao.deleteOldPrograms(accountId, System.currentTimeMillis() / 1000)
                epgDao.replacePrograms(accountId, channelId, entities)
                // The returned list keeps the server timestamps without the offset, while the
                // stored rows are shifted by it.
                return@withSession combined
            } catch (e: Exception) {
                // Failures are logged and rethrown; cancellation skips the log.
                if (e is CancellationException) throw e
                Log.w(TAG, "Failed to fetch EPG for channel ${channelId}")
                throw e
            }
        }

    /**
     * Ticks every 30 seconds for as long as it is collected. Each tick follows Room's list of the
     * programmes airing at that moment for the current account, so programmes stored later show at
     * once.
     * distinctUntilChanged drops ticks whose map is unchanged, so collectors only see changes.
     */
    fun getCurrentEpgFlow(): Flow<Map<String, EpgProgram>> =
        flow {
            while (true) {
                emit(System.currentTimeMillis() / 1000)
                delay(30_000)
            }
        }.flatMapLatest { now ->
            epgDao.getCurrentPrograms(cacheAccountKey, now).map { programs -> programs.associateBy { it.channelId } }
        }.map { cached ->
            cached.mapValues { it.value.toProgram() }
        }.distinctUntilChanged()

    suspend fun clearEpgCache() {
        // Clears EPG rows for the current account only.
        epgDao.clearAll(cacheAccountKey)
    }

    suspend fun getExtendedEpg(
        channelId: String, date: String, offsetSecs: Long = authManager.epgOffset * 3600L
    ): List<EpgProgram> = withSession { ExtendedEpgFetcher(this, channelId, date, offsetSecs).fetch() }

    // ── Stream Link ─────────────────────────────────────
    fun buildEpisodeCommand(cmd: String, episodeNumber: Int?): String {
        // The command is returned unchanged; the episode number is not applied.
        return cmd
    }

    suspend fun getStreamLink(
        cmd: String,
        type: String = "itv",
        episodeNumber: Int? = null,
        seasonNumber: Int? = null,
        episodeId: String? = null
    ): String =
        withSession {
            // Only cmd is passed to the API; it is resolved under the pinned session.
            api.streamUrl(cmd)
        }

    /**
     * Null becomes an empty string. The double-escaped backslash-backslash-quote sequence is
     * replaced before the single backslash-quote, so it leaves no stray backslash. Escaped single
     * quotes are unescaped next, then the result is trimmed.
     */
    private fun cleanEpgString(str: String?): String {
        if (str == null) return ""
        return str.replace("\\\\\"", "\"")
                  .replace("\\\"", "\"")
                  .replace("\\'", "'")
                  .trim()
    }

    /**
     * Applied to every programme in getShortEpg before it is stored and returned.
     */
    internal fun cleanProgram(p: EpgProgram): EpgProgram = p.copy(
        title = cleanEpgString(p.title),
        description = cleanEpgString(p.description)
    )
}
