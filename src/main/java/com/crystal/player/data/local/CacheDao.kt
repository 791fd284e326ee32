/*
 * Room data access for a per-account local cache of categories, live channels, movies, series,
 * favorites, watch progress, sync state and series detail and season caches, with nearly every
 * query filtered by accountKey. Default methods marked @Transaction combine the plain queries into
 * atomic steps. Catalog replacement clears and re-inserts rows while taking favorite flags from
 * vod_favorites. Movie and series sync writes batches tagged with a generation number, and
 * activating that generation deletes every row outside it. Favorite changes are written both to
 * vod_favorites and to the isFavorite column of the catalog row, so the two stay in step.
 */
package com.crystal.player.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.sqlite.db.SupportSQLiteQuery
import kotlinx.coroutines.flow.Flow

@Dao
interface CacheDao {

    // Metadata
    @Query("SELECT * FROM cache_metadata WHERE accountKey = :accountKey AND `key` = :key")
    suspend fun getMetadata(accountKey: String, key: String): CacheMetadataEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateMetadata(metadata: CacheMetadataEntity)

    // Categories
    @Query("SELECT * FROM cached_categories WHERE accountKey = :accountKey AND type = :type ORDER BY sortOrder ASC")
    suspend fun getCategories(accountKey: String, type: String): List<CategoryEntity>

    /**
     * Unlike getCategories this has no ORDER BY, so row order is whatever SQLite returns; Room
     * emits a new list whenever the categories table changes.
     */
    @Query("SELECT * FROM cached_categories WHERE accountKey = :accountKey AND type = :type")
    fun getCategoriesFlow(accountKey: String, type: String): Flow<List<CategoryEntity>>

    /**
     * REPLACE means an incoming row with the same primary key as a stored one overwrites it rather
     * than failing the batch.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCategories(categories: List<CategoryEntity>)

    @Query("DELETE FROM cached_categories WHERE accountKey = :accountKey AND type = :type")
    suspend fun clearCategories(accountKey: String, type: String)

    /**
     * Clearing before inserting means categories absent from rows vanish; with an empty rows list
     * the type ends up empty but the metadata is still stamped.
     */
    @Transaction
    suspend fun replaceCategories(accountKey: String, type: String, rows: List<CategoryEntity>, now: Long) {
        clearCategories(accountKey, type)
        insertCategories(rows)
        // Metadata key is the type plus a suffix, so type "live" is stored under "live_categories"
        // with now as its value.
        updateMetadata(CacheMetadataEntity(accountKey, type + "_categories", now))
    }

    // Channels
    @Query("SELECT * FROM cached_channels WHERE accountKey = :accountKey ORDER BY number ASC")
    suspend fun getChannels(accountKey: String): List<ChannelEntity>

    /**
     * Categories for channels are matched on tvGenreId, while movies and series use categoryId.
     */
    @Query("SELECT * FROM cached_channels WHERE accountKey = :accountKey AND tvGenreId = :genreId ORDER BY number ASC")
    suspend fun getChannelsByCategory(accountKey: String, genreId: String): List<ChannelEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertChannels(channels: List<ChannelEntity>)

    @Query("DELETE FROM cached_channels WHERE accountKey = :accountKey")
    suspend fun clearChannels(accountKey: String)

    /**
     * Channel rows are rebuilt wholesale but their favorite flag is derived, not taken from the
     * caller.
     */
    @Transaction
    suspend fun replaceChannels(accountKey: String, channels: List<ChannelEntity>) {
        // Favorites are read before clearing because they live in vod_favorites, which the clear
        // does not touch.
        val favorites = getFavoriteChannelIds(accountKey).toSet()
        clearChannels(accountKey)
        // The incoming isFavorite is ignored: with live favorites {"7"}, a channel "7" arriving
        // with isFavorite 0 is stored with 1, and any other id is stored with 0.
        insertChannels(channels.map { it.copy(isFavorite = if (it.id in favorites) 1 else 0) })
    }

    /**
     * Room runs the nested transactional calls inside this outer transaction, so channels, live
     * categories and both metadata stamps commit together or not at all.
     */
    @Transaction
    suspend fun replaceLiveCatalog(
        accountKey: String,
        channels: List<ChannelEntity>,
        categories: List<CategoryEntity>,
        now: Long,
    ) {
        replaceChannels(accountKey, channels)
        replaceCategories(accountKey, "live", categories, now)
        // Both "live_categories" and "channels" receive the same now value.
        updateMetadata(CacheMetadataEntity(accountKey, "channels", now))
    }

    /**
     * Upserts one channel but keeps its favorite flag from vod_favorites, and returns that flag to
     * the caller.
     */
    @Transaction
    suspend fun refreshChannel(channel: ChannelEntity): Boolean {
        val wasFavorite = channel.id in getFavoriteChannelIds(channel.accountKey)
        insertChannels(listOf(channel.copy(isFavorite = if (wasFavorite) 1 else 0)))
        return wasFavorite
    }

    // Movies
    @RawQuery
    suspend fun queryCatalogCount(query: SupportSQLiteQuery): Int

    /**
     * Raw queries take SQL built at runtime; Room maps each result row onto the return type's
     * columns.
     */
    @RawQuery
    suspend fun queryMoviePage(query: SupportSQLiteQuery): List<MovieEntity>

    @RawQuery
    suspend fun querySeriesPage(query: SupportSQLiteQuery): List<SeriesEntity>

    /**
     * Count and page run in one transaction, so the total and the rows come from the same database
     * state even while a sync writes.
     */
    @Transaction
    suspend fun moviePage(query: CatalogQuery, offset: Int, size: Int): CatalogPage<MovieEntity> =
        CatalogPage(
            queryCatalogCount(query.count()),
            queryMoviePage(query.page(offset, size)),
        )

    @Transaction
    suspend fun seriesPage(query: CatalogQuery, offset: Int, size: Int): CatalogPage<SeriesEntity> =
        CatalogPage(
            queryCatalogCount(query.count()),
            querySeriesPage(query.page(offset, size)),
        )

    /**
     * Category lookup is an exact match on categoryId within the account.
     */
    @Query("SELECT * FROM cached_movies WHERE accountKey = :accountKey AND categoryId = :categoryId ORDER BY id ASC")
    suspend fun getMoviesByCategory(accountKey: String, categoryId: String): List<MovieEntity>

    @Query("SELECT * FROM cached_movies WHERE accountKey = :accountKey ORDER BY id ASC")
    suspend fun getMovies(accountKey: String): List<MovieEntity>

    @Query("SELECT * FROM cached_movies WHERE accountKey = :accountKey ORDER BY id ASC")
    fun getMoviesFlow(accountKey: String): Flow<List<MovieEntity>>

    /**
     * Returns null when the account has no movie with that id.
     */
    @Query("SELECT syncGeneration FROM cached_movies WHERE id = :id AND accountKey = :accountKey LIMIT 1")
    suspend fun getMovieGeneration(accountKey: String, id: String): Long?

    @Query("SELECT COUNT(*) FROM cached_movies WHERE accountKey = :accountKey AND syncGeneration = :generation")
    suspend fun countMoviesInGeneration(accountKey: String, generation: Long): Int

    /**
     * A movie re-sent in the same generation overwrites its row; one sent in a later generation
     * is stored beside the earlier row until activateGeneration prunes the old generation.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMovies(movies: List<MovieEntity>)

    /**
     * Removes every row of the account whose generation differs, older or newer.
     */
    @Query("DELETE FROM cached_movies WHERE accountKey = :accountKey AND syncGeneration != :generation")
    suspend fun deleteMoviesOutsideGeneration(accountKey: String, generation: Long)

    /**
     * Touches only an existing row; if the movie is not cached, no row changes.
     */
    @Query("UPDATE cached_movies SET isFavorite = :isFavorite WHERE accountKey = :accountKey AND id = :id")
    suspend fun updateMovieFavorite(accountKey: String, id: String, isFavorite: Int)

    // Series
    @Query("SELECT * FROM cached_series WHERE accountKey = :accountKey AND categoryId = :categoryId ORDER BY title COLLATE NOCASE ASC")
    suspend fun getSeriesByCategory(accountKey: String, categoryId: String): List<SeriesEntity>

    /**
     * COLLATE NOCASE orders "alpha" and "Beta" by letter, not with uppercase first.
     */
    @Query("SELECT * FROM cached_series WHERE accountKey = :accountKey ORDER BY title COLLATE NOCASE ASC")
    suspend fun getSeries(accountKey: String): List<SeriesEntity>

    @Query("SELECT * FROM cached_series WHERE accountKey = :accountKey ORDER BY title COLLATE NOCASE ASC")
    fun getSeriesFlow(accountKey: String): Flow<List<SeriesEntity>>

    @Query("SELECT syncGeneration FROM cached_series WHERE id = :id AND accountKey = :accountKey LIMIT 1")
    suspend fun getSeriesGeneration(accountKey: String, id: String): Long?

    @Query("SELECT COUNT(*) FROM cached_series WHERE accountKey = :accountKey AND syncGeneration = :generation")
    suspend fun countSeriesInGeneration(accountKey: String, generation: Long): Int

    /**
     * Same overwrite rule as insertMovies, applied to series rows.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSeries(series: List<SeriesEntity>)

    /**
     * Same generation rule as the movie delete, applied to series.
     */
    @Query("DELETE FROM cached_series WHERE accountKey = :accountKey AND syncGeneration != :generation")
    suspend fun deleteSeriesOutsideGeneration(accountKey: String, generation: Long)

    /**
     * Like updateMovieFavorite, this changes nothing when the series row is absent.
     */
    @Query("UPDATE cached_series SET isFavorite = :isFavorite WHERE accountKey = :accountKey AND id = :id")
    suspend fun updateSeriesFavorite(accountKey: String, id: String, isFavorite: Int)

    /**
     * Rows and sync metadata commit together, so stored progress never describes rows that were
     * not written.
     */
    @Transaction
    suspend fun commitMovieBatch(rows: List<MovieEntity>, metadata: VodSyncMetadataEntity) {
        insertMovies(rows)
        upsertSyncMetadata(metadata)
    }

    @Transaction
    suspend fun commitSeriesBatch(rows: List<SeriesEntity>, metadata: VodSyncMetadataEntity) {
        insertSeries(rows)
        upsertSyncMetadata(metadata)
    }

    /**
     * Movies and series share one generation number; both tables are pruned to it and the new
     * metadata saved in one step.
     */
    @Transaction
    suspend fun activateGeneration(accountKey: String, generation: Long, metadata: VodSyncMetadataEntity) {
        deleteMoviesOutsideGeneration(accountKey, generation)
        deleteSeriesOutsideGeneration(accountKey, generation)
        upsertSyncMetadata(metadata)
    }

    /**
     * Does nothing when the account has no sync metadata or its status is anything other than
     * "INVALID".
     */
    @Transaction
    suspend fun discardInvalidGeneration(account: String) {
        val current = getSyncMetadata(account) ?: return
        if (current.syncStatus != "INVALID") return
        // Keeping only activeGeneration removes rows an abandoned sync wrote under another
        // generation.
        deleteMoviesOutsideGeneration(account, current.activeGeneration)
        deleteSeriesOutsideGeneration(account, current.activeGeneration)
        // Back to idle: the account, id, last sync time and active generation are kept, all other
        // sync progress fields are reset
        upsertSyncMetadata(
            current.copy(
                isSyncing = false,
                syncStatus = "IDLE",
                totalMovies = 0,
                totalSeries = 0,
                currentSyncStage = null,
                lastMoviePage = 1,
                lastSeriesPage = 1,
                isMoviesCompleted = false,
                isSeriesCompleted = false,
                pendingGeneration = 0L,
            )
        )
    }

    // ID resolution
    @Query("SELECT * FROM cached_series WHERE accountKey = :account AND id = :id LIMIT 1")
    suspend fun seriesById(account: String, id: String): SeriesEntity?

    @Query("SELECT * FROM cached_movies WHERE accountKey = :account AND id = :id LIMIT 1")
    suspend fun movieById(account: String, id: String): MovieEntity?

    // Favorites and progress
    @Query("SELECT id FROM vod_favorites WHERE accountKey = :accountKey AND type = :type")
    suspend fun getFavoriteIds(accountKey: String, type: String): List<String>

    /**
     * Emits a fresh id list whenever vod_favorites changes, for any account or type.
     */
    @Query("SELECT id FROM vod_favorites WHERE accountKey = :accountKey AND type = :type")
    fun getFavoriteIdsFlow(accountKey: String, type: String): Flow<List<String>>

    @Query("SELECT id FROM vod_favorites WHERE accountKey = :accountKey AND type = 'movie'")
    suspend fun getFavoriteMovieIds(accountKey: String): List<String>

    @Query("SELECT id FROM vod_favorites WHERE accountKey = :accountKey AND type = 'series'")
    suspend fun getFavoriteSeriesIds(accountKey: String): List<String>

    @Query("SELECT id FROM vod_favorites WHERE accountKey = :accountKey AND type = 'live'")
    suspend fun getFavoriteChannelIds(accountKey: String): List<String>

    /**
     * IGNORE keeps an existing favorite, including its timestamp, when the same key is inserted
     * again.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertFavorite(favorite: VODFavoriteEntity)

    @Query("DELETE FROM vod_favorites WHERE accountKey = :accountKey AND id = :id AND type = :type")
    suspend fun deleteFavorite(accountKey: String, id: String, type: String)

    /**
     * Unlike insertFavorite, INSERT OR REPLACE overwrites an existing favorite, so re-enabling
     * refreshes timestamp to now.
     */
    @Query("INSERT OR REPLACE INTO vod_favorites (accountKey, id, type, timestamp) VALUES (:accountKey, :id, :type, :now)")
    suspend fun appendFavorite(accountKey: String, id: String, type: String, now: Long)

    /**
     * The favorite row is the lasting record; if the channel row is missing the flag update hits
     * nothing, but replaceChannels applies it later.
     */
    @Transaction
    suspend fun setLiveFavorite(accountKey: String, id: String, enabled: Boolean) {
        if (enabled) appendFavorite(accountKey, id, "live", System.currentTimeMillis())
        else deleteFavorite(accountKey, id, "live")
        updateChannelFavorite(accountKey, id, if (enabled) 1 else 0)
    }

    @Transaction
    suspend fun setMovieFavorite(movie: MovieEntity, enabled: Boolean) {
        // Enabling also upserts the movie row itself with isFavorite 1, so the favorite has a
        // movie row even if the current catalog lacks it.
        if (enabled) {
            appendFavorite(movie.accountKey, movie.id, "movie", System.currentTimeMillis())
            insertMovies(listOf(movie.copy(isFavorite = 1)))
        } else deleteFavorite(movie.accountKey, movie.id, "movie")
        // Disabling only deletes the favorite and clears the flag; the movie row is kept.
        updateMovieFavorite(movie.accountKey, movie.id, if (enabled) 1 else 0)
    }

    @Transaction
    suspend fun setSeriesFavorite(series: SeriesEntity, enabled: Boolean) {
        // Mirrors setMovieFavorite for series, including the upsert of the series row when
        // enabling.
        if (enabled) {
            appendFavorite(series.accountKey, series.id, "series", System.currentTimeMillis())
            insertSeries(listOf(series.copy(isFavorite = 1)))
        } else deleteFavorite(series.accountKey, series.id, "series")
        updateSeriesFavorite(series.accountKey, series.id, if (enabled) 1 else 0)
    }

    /**
     * Saving progress for an id that already has a row replaces that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertWatchProgress(progress: WatchProgressEntity)

    /**
     * Returns null when nothing has been recorded for the id.
     */
    @Query("SELECT * FROM watch_progress WHERE accountKey = :accountKey AND id = :id LIMIT 1")
    suspend fun getWatchProgress(accountKey: String, id: String): WatchProgressEntity?

    @Query("SELECT * FROM watch_progress WHERE accountKey = :accountKey")
    suspend fun getAllWatchProgress(accountKey: String): List<WatchProgressEntity>

    /**
     * Room re-emits the full list for the account after any watch_progress write.
     */
    @Query("SELECT * FROM watch_progress WHERE accountKey = :accountKey")
    fun getWatchProgressFlow(accountKey: String): Flow<List<WatchProgressEntity>>

    /**
     * Returns favorites of every type for the account, unlike the type-filtered queries.
     */
    @Query("SELECT * FROM vod_favorites WHERE accountKey = :accountKey")
    suspend fun getAllFavorites(accountKey: String): List<VODFavoriteEntity>

    /**
     * Deleting a missing id changes nothing.
     */
    @Query("DELETE FROM watch_progress WHERE accountKey = :accountKey AND id = :id")
    suspend fun deleteWatchProgress(accountKey: String, id: String)

    /**
     * Called by setLiveFavorite so the channel row matches vod_favorites.
     */
    @Query("UPDATE cached_channels SET isFavorite = :isFavorite WHERE accountKey = :accountKey AND id = :id")
    suspend fun updateChannelFavorite(accountKey: String, id: String, isFavorite: Int)

    // Sync metadata
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertSyncMetadata(metadata: VodSyncMetadataEntity)

    /**
     * Returns null before any sync metadata exists for the account.
     */
    @Query("SELECT * FROM vod_sync_metadata WHERE accountKey = :accountKey LIMIT 1")
    suspend fun getSyncMetadata(accountKey: String): VodSyncMetadataEntity?

    @Query("SELECT * FROM vod_sync_metadata WHERE accountKey = :accountKey LIMIT 1")
    fun getSyncMetadataFlow(accountKey: String): Flow<VodSyncMetadataEntity?>

    // Season and detail cache
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertSeriesDetailCache(detail: SeriesDetailCacheEntity)

    /**
     * Returns null when no detail is cached for that series.
     */
    @Query("SELECT * FROM series_detail_cache WHERE accountKey = :accountKey AND seriesId = :seriesId LIMIT 1")
    suspend fun getSeriesDetailCache(accountKey: String, seriesId: String): SeriesDetailCacheEntity?

    @Query("DELETE FROM series_detail_cache WHERE accountKey = :accountKey AND seriesId = :seriesId")
    suspend fun deleteSeriesDetailCache(accountKey: String, seriesId: String)

    /**
     * Not filtered by account, so expired season rows of every account go; strict less-than keeps
     * rows whose updatedTimestamp equals cutoff.
     */
    @Query("DELETE FROM series_season_cache WHERE updatedTimestamp < :cutoff")
    suspend fun pruneSeasonCache(cutoff: Long)

    /**
     * Same rule as pruneSeasonCache: all accounts, and rows exactly at cutoff survive.
     */
    @Query("DELETE FROM series_detail_cache WHERE updatedTimestamp < :cutoff")
    suspend fun pruneSeriesDetailCache(cutoff: Long)

    /**
     * Saving a season that is already cached replaces the old entry.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveSeasonCache(row: SeriesSeasonCacheEntity)

    /**
     * The season number is bound as a String, so it must match the stored value's form exactly.
     */
    @Query("SELECT * FROM series_season_cache WHERE accountKey = :account AND seriesId = :series AND seasonKey = :season LIMIT 1")
    suspend fun seasonCache(account: String, series: String, season: String): SeriesSeasonCacheEntity?
}
