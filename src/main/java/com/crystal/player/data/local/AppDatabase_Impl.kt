package com.crystal.player.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Suppress("ktlint:standard:property-naming", "ktlint:standard:max-line-length", "ktlint:standard:backing-property-naming", "ktlint:standard:class-naming")
@Generated(value = ["androidx.room.RoomProcessor"])
public class AppDatabase_Impl : AppDatabase() {
  private val _epgDao: Lazy<EpgDao> = lazy { EpgDao_Impl(this) }

  private val _cacheDao: Lazy<CacheDao> = lazy { CacheDao_Impl(this) }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate = object : RoomOpenDelegate(14, "ebe2d450a74a49f294930d7bdbfed4ae", "9eac46d9651a1e4487858cc62644fbd3") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `epg_programs` (`accountKey` TEXT NOT NULL, `id` TEXT NOT NULL, `channelId` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT, `startTimestamp` INTEGER NOT NULL, `stopTimestamp` INTEGER NOT NULL, PRIMARY KEY(`accountKey`, `id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_programs_accountKey_channelId_startTimestamp_stopTimestamp` ON `epg_programs` (`accountKey`, `channelId`, `startTimestamp`, `stopTimestamp`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cached_channels` (`accountKey` TEXT NOT NULL, `id` TEXT NOT NULL, `name` TEXT NOT NULL, `streamUrl` TEXT, `logo` TEXT, `tvGenreId` TEXT, `number` INTEGER, `xmltvId` TEXT, `isFavorite` INTEGER NOT NULL, PRIMARY KEY(`accountKey`, `id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cached_movies` (`accountKey` TEXT NOT NULL, `id` TEXT NOT NULL, `title` TEXT NOT NULL, `poster` TEXT, `description` TEXT, `streamUrl` TEXT, `categoryId` TEXT, `ratingImdb` TEXT, `year` TEXT, `added` TEXT, `syncGeneration` INTEGER NOT NULL, `sortTitle` TEXT NOT NULL DEFAULT '', `addedTimestamp` INTEGER NOT NULL DEFAULT '-9223372036854775808', `isFavorite` INTEGER NOT NULL, PRIMARY KEY(`accountKey`, `id`, `syncGeneration`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_cached_movies_accountKey_syncGeneration_categoryId_sortTitle` ON `cached_movies` (`accountKey`, `syncGeneration`, `categoryId`, `sortTitle`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_cached_movies_accountKey_syncGeneration_sortTitle` ON `cached_movies` (`accountKey`, `syncGeneration`, `sortTitle`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_cached_movies_accountKey_syncGeneration_addedTimestamp` ON `cached_movies` (`accountKey`, `syncGeneration`, `addedTimestamp`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cached_series` (`accountKey` TEXT NOT NULL, `id` TEXT NOT NULL, `title` TEXT NOT NULL, `poster` TEXT, `description` TEXT, `categoryId` TEXT, `ratingImdb` TEXT, `year` TEXT, `added` TEXT, `syncGeneration` INTEGER NOT NULL, `sortTitle` TEXT NOT NULL DEFAULT '', `addedTimestamp` INTEGER NOT NULL DEFAULT '-9223372036854775808', `isFavorite` INTEGER NOT NULL, PRIMARY KEY(`accountKey`, `id`, `syncGeneration`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_cached_series_accountKey_syncGeneration_categoryId_sortTitle` ON `cached_series` (`accountKey`, `syncGeneration`, `categoryId`, `sortTitle`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_cached_series_accountKey_syncGeneration_sortTitle` ON `cached_series` (`accountKey`, `syncGeneration`, `sortTitle`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_cached_series_accountKey_syncGeneration_addedTimestamp` ON `cached_series` (`accountKey`, `syncGeneration`, `addedTimestamp`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cached_categories` (`accountKey` TEXT NOT NULL, `id` TEXT NOT NULL, `title` TEXT NOT NULL, `type` TEXT NOT NULL, `sortOrder` INTEGER NOT NULL, PRIMARY KEY(`accountKey`, `id`, `type`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cache_metadata` (`accountKey` TEXT NOT NULL, `key` TEXT NOT NULL, `lastFetchTimestamp` INTEGER NOT NULL, PRIMARY KEY(`accountKey`, `key`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `watch_progress` (`accountKey` TEXT NOT NULL, `id` TEXT NOT NULL, `position` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `isMovie` INTEGER NOT NULL, `parentSeriesId` TEXT, `title` TEXT, `poster` TEXT, `episodeTitle` TEXT, PRIMARY KEY(`accountKey`, `id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `vod_favorites` (`accountKey` TEXT NOT NULL, `id` TEXT NOT NULL, `type` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`accountKey`, `id`, `type`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `vod_sync_metadata` (`accountKey` TEXT NOT NULL, `id` INTEGER NOT NULL, `lastSyncTimestamp` INTEGER NOT NULL, `isSyncing` INTEGER NOT NULL, `syncStatus` TEXT NOT NULL, `totalMovies` INTEGER NOT NULL, `totalSeries` INTEGER NOT NULL, `currentSyncStage` TEXT, `lastMoviePage` INTEGER NOT NULL, `lastSeriesPage` INTEGER NOT NULL, `isMoviesCompleted` INTEGER NOT NULL, `isSeriesCompleted` INTEGER NOT NULL, `activeGeneration` INTEGER NOT NULL, `pendingGeneration` INTEGER NOT NULL, PRIMARY KEY(`accountKey`, `id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `series_season_cache` (`accountKey` TEXT NOT NULL, `seriesId` TEXT NOT NULL, `seasonKey` TEXT NOT NULL, `episodesJson` TEXT NOT NULL, `updatedTimestamp` INTEGER NOT NULL, PRIMARY KEY(`accountKey`, `seriesId`, `seasonKey`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `series_detail_cache` (`accountKey` TEXT NOT NULL, `seriesId` TEXT NOT NULL, `seasonsJson` TEXT NOT NULL, `episodesJson` TEXT NOT NULL, `updatedTimestamp` INTEGER NOT NULL, PRIMARY KEY(`accountKey`, `seriesId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ebe2d450a74a49f294930d7bdbfed4ae')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `epg_programs`")
        connection.execSQL("DROP TABLE IF EXISTS `cached_channels`")
        connection.execSQL("DROP TABLE IF EXISTS `cached_movies`")
        connection.execSQL("DROP TABLE IF EXISTS `cached_series`")
        connection.execSQL("DROP TABLE IF EXISTS `cached_categories`")
        connection.execSQL("DROP TABLE IF EXISTS `cache_metadata`")
        connection.execSQL("DROP TABLE IF EXISTS `watch_progress`")
        connection.execSQL("DROP TABLE IF EXISTS `vod_favorites`")
        connection.execSQL("DROP TABLE IF EXISTS `vod_sync_metadata`")
        connection.execSQL("DROP TABLE IF EXISTS `series_season_cache`")
        connection.execSQL("DROP TABLE IF EXISTS `series_detail_cache`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsEpgPrograms: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsEpgPrograms.put("accountKey", TableInfo.Column("accountKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpgPrograms.put("id", TableInfo.Column("id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpgPrograms.put("channelId", TableInfo.Column("channelId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpgPrograms.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpgPrograms.put("description", TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpgPrograms.put("startTimestamp", TableInfo.Column("startTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpgPrograms.put("stopTimestamp", TableInfo.Column("stopTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysEpgPrograms: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesEpgPrograms: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesEpgPrograms.add(TableInfo.Index("index_epg_programs_accountKey_channelId_startTimestamp_stopTimestamp", false, listOf("accountKey", "channelId", "startTimestamp", "stopTimestamp"), listOf("ASC", "ASC", "ASC", "ASC")))
        val _infoEpgPrograms: TableInfo = TableInfo("epg_programs", _columnsEpgPrograms, _foreignKeysEpgPrograms, _indicesEpgPrograms)
        val _existingEpgPrograms: TableInfo = read(connection, "epg_programs")
        if (!_infoEpgPrograms.equals(_existingEpgPrograms)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |epg_programs(com.crystal.player.data.local.EpgEntity).
              | Expected:
              |""".trimMargin() + _infoEpgPrograms + """
              |
              | Found:
              |""".trimMargin() + _existingEpgPrograms)
        }
        val _columnsCachedChannels: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsCachedChannels.put("accountKey", TableInfo.Column("accountKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedChannels.put("id", TableInfo.Column("id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedChannels.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedChannels.put("streamUrl", TableInfo.Column("streamUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedChannels.put("logo", TableInfo.Column("logo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedChannels.put("tvGenreId", TableInfo.Column("tvGenreId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedChannels.put("number", TableInfo.Column("number", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedChannels.put("xmltvId", TableInfo.Column("xmltvId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedChannels.put("isFavorite", TableInfo.Column("isFavorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCachedChannels: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCachedChannels: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCachedChannels: TableInfo = TableInfo("cached_channels", _columnsCachedChannels, _foreignKeysCachedChannels, _indicesCachedChannels)
        val _existingCachedChannels: TableInfo = read(connection, "cached_channels")
        if (!_infoCachedChannels.equals(_existingCachedChannels)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |cached_channels(com.crystal.player.data.local.ChannelEntity).
              | Expected:
              |""".trimMargin() + _infoCachedChannels + """
              |
              | Found:
              |""".trimMargin() + _existingCachedChannels)
        }
        val _columnsCachedMovies: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsCachedMovies.put("accountKey", TableInfo.Column("accountKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedMovies.put("id", TableInfo.Column("id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedMovies.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedMovies.put("poster", TableInfo.Column("poster", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedMovies.put("description", TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedMovies.put("streamUrl", TableInfo.Column("streamUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedMovies.put("categoryId", TableInfo.Column("categoryId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedMovies.put("ratingImdb", TableInfo.Column("ratingImdb", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedMovies.put("year", TableInfo.Column("year", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedMovies.put("added", TableInfo.Column("added", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedMovies.put("syncGeneration", TableInfo.Column("syncGeneration", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedMovies.put("sortTitle", TableInfo.Column("sortTitle", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedMovies.put("addedTimestamp", TableInfo.Column("addedTimestamp", "INTEGER", true, 0, "'-9223372036854775808'", TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedMovies.put("isFavorite", TableInfo.Column("isFavorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCachedMovies: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCachedMovies: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesCachedMovies.add(TableInfo.Index("index_cached_movies_accountKey_syncGeneration_categoryId_sortTitle", false, listOf("accountKey", "syncGeneration", "categoryId", "sortTitle"), listOf("ASC", "ASC", "ASC", "ASC")))
        _indicesCachedMovies.add(TableInfo.Index("index_cached_movies_accountKey_syncGeneration_sortTitle", false, listOf("accountKey", "syncGeneration", "sortTitle"), listOf("ASC", "ASC", "ASC")))
        _indicesCachedMovies.add(TableInfo.Index("index_cached_movies_accountKey_syncGeneration_addedTimestamp", false, listOf("accountKey", "syncGeneration", "addedTimestamp"), listOf("ASC", "ASC", "ASC")))
        val _infoCachedMovies: TableInfo = TableInfo("cached_movies", _columnsCachedMovies, _foreignKeysCachedMovies, _indicesCachedMovies)
        val _existingCachedMovies: TableInfo = read(connection, "cached_movies")
        if (!_infoCachedMovies.equals(_existingCachedMovies)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |cached_movies(com.crystal.player.data.local.MovieEntity).
              | Expected:
              |""".trimMargin() + _infoCachedMovies + """
              |
              | Found:
              |""".trimMargin() + _existingCachedMovies)
        }
        val _columnsCachedSeries: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsCachedSeries.put("accountKey", TableInfo.Column("accountKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSeries.put("id", TableInfo.Column("id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSeries.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSeries.put("poster", TableInfo.Column("poster", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSeries.put("description", TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSeries.put("categoryId", TableInfo.Column("categoryId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSeries.put("ratingImdb", TableInfo.Column("ratingImdb", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSeries.put("year", TableInfo.Column("year", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSeries.put("added", TableInfo.Column("added", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSeries.put("syncGeneration", TableInfo.Column("syncGeneration", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSeries.put("sortTitle", TableInfo.Column("sortTitle", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSeries.put("addedTimestamp", TableInfo.Column("addedTimestamp", "INTEGER", true, 0, "'-9223372036854775808'", TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSeries.put("isFavorite", TableInfo.Column("isFavorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCachedSeries: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCachedSeries: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesCachedSeries.add(TableInfo.Index("index_cached_series_accountKey_syncGeneration_categoryId_sortTitle", false, listOf("accountKey", "syncGeneration", "categoryId", "sortTitle"), listOf("ASC", "ASC", "ASC", "ASC")))
        _indicesCachedSeries.add(TableInfo.Index("index_cached_series_accountKey_syncGeneration_sortTitle", false, listOf("accountKey", "syncGeneration", "sortTitle"), listOf("ASC", "ASC", "ASC")))
        _indicesCachedSeries.add(TableInfo.Index("index_cached_series_accountKey_syncGeneration_addedTimestamp", false, listOf("accountKey", "syncGeneration", "addedTimestamp"), listOf("ASC", "ASC", "ASC")))
        val _infoCachedSeries: TableInfo = TableInfo("cached_series", _columnsCachedSeries, _foreignKeysCachedSeries, _indicesCachedSeries)
        val _existingCachedSeries: TableInfo = read(connection, "cached_series")
        if (!_infoCachedSeries.equals(_existingCachedSeries)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |cached_series(com.crystal.player.data.local.SeriesEntity).
              | Expected:
              |""".trimMargin() + _infoCachedSeries + """
              |
              | Found:
              |""".trimMargin() + _existingCachedSeries)
        }
        val _columnsCachedCategories: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsCachedCategories.put("accountKey", TableInfo.Column("accountKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedCategories.put("id", TableInfo.Column("id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedCategories.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedCategories.put("type", TableInfo.Column("type", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedCategories.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCachedCategories: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCachedCategories: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCachedCategories: TableInfo = TableInfo("cached_categories", _columnsCachedCategories, _foreignKeysCachedCategories, _indicesCachedCategories)
        val _existingCachedCategories: TableInfo = read(connection, "cached_categories")
        if (!_infoCachedCategories.equals(_existingCachedCategories)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |cached_categories(com.crystal.player.data.local.CategoryEntity).
              | Expected:
              |""".trimMargin() + _infoCachedCategories + """
              |
              | Found:
              |""".trimMargin() + _existingCachedCategories)
        }
        val _columnsCacheMetadata: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsCacheMetadata.put("accountKey", TableInfo.Column("accountKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCacheMetadata.put("key", TableInfo.Column("key", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCacheMetadata.put("lastFetchTimestamp", TableInfo.Column("lastFetchTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCacheMetadata: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCacheMetadata: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCacheMetadata: TableInfo = TableInfo("cache_metadata", _columnsCacheMetadata, _foreignKeysCacheMetadata, _indicesCacheMetadata)
        val _existingCacheMetadata: TableInfo = read(connection, "cache_metadata")
        if (!_infoCacheMetadata.equals(_existingCacheMetadata)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |cache_metadata(com.crystal.player.data.local.CacheMetadataEntity).
              | Expected:
              |""".trimMargin() + _infoCacheMetadata + """
              |
              | Found:
              |""".trimMargin() + _existingCacheMetadata)
        }
        val _columnsWatchProgress: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsWatchProgress.put("accountKey", TableInfo.Column("accountKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchProgress.put("id", TableInfo.Column("id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchProgress.put("position", TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchProgress.put("duration", TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchProgress.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchProgress.put("isMovie", TableInfo.Column("isMovie", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchProgress.put("parentSeriesId", TableInfo.Column("parentSeriesId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchProgress.put("title", TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchProgress.put("poster", TableInfo.Column("poster", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchProgress.put("episodeTitle", TableInfo.Column("episodeTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysWatchProgress: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesWatchProgress: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoWatchProgress: TableInfo = TableInfo("watch_progress", _columnsWatchProgress, _foreignKeysWatchProgress, _indicesWatchProgress)
        val _existingWatchProgress: TableInfo = read(connection, "watch_progress")
        if (!_infoWatchProgress.equals(_existingWatchProgress)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |watch_progress(com.crystal.player.data.local.WatchProgressEntity).
              | Expected:
              |""".trimMargin() + _infoWatchProgress + """
              |
              | Found:
              |""".trimMargin() + _existingWatchProgress)
        }
        val _columnsVodFavorites: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsVodFavorites.put("accountKey", TableInfo.Column("accountKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVodFavorites.put("id", TableInfo.Column("id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVodFavorites.put("type", TableInfo.Column("type", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVodFavorites.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysVodFavorites: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesVodFavorites: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoVodFavorites: TableInfo = TableInfo("vod_favorites", _columnsVodFavorites, _foreignKeysVodFavorites, _indicesVodFavorites)
        val _existingVodFavorites: TableInfo = read(connection, "vod_favorites")
        if (!_infoVodFavorites.equals(_existingVodFavorites)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |vod_favorites(com.crystal.player.data.local.VODFavoriteEntity).
              | Expected:
              |""".trimMargin() + _infoVodFavorites + """
              |
              | Found:
              |""".trimMargin() + _existingVodFavorites)
        }
        val _columnsVodSyncMetadata: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsVodSyncMetadata.put("accountKey", TableInfo.Column("accountKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVodSyncMetadata.put("id", TableInfo.Column("id", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVodSyncMetadata.put("lastSyncTimestamp", TableInfo.Column("lastSyncTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVodSyncMetadata.put("isSyncing", TableInfo.Column("isSyncing", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVodSyncMetadata.put("syncStatus", TableInfo.Column("syncStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVodSyncMetadata.put("totalMovies", TableInfo.Column("totalMovies", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVodSyncMetadata.put("totalSeries", TableInfo.Column("totalSeries", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVodSyncMetadata.put("currentSyncStage", TableInfo.Column("currentSyncStage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVodSyncMetadata.put("lastMoviePage", TableInfo.Column("lastMoviePage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVodSyncMetadata.put("lastSeriesPage", TableInfo.Column("lastSeriesPage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVodSyncMetadata.put("isMoviesCompleted", TableInfo.Column("isMoviesCompleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVodSyncMetadata.put("isSeriesCompleted", TableInfo.Column("isSeriesCompleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVodSyncMetadata.put("activeGeneration", TableInfo.Column("activeGeneration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVodSyncMetadata.put("pendingGeneration", TableInfo.Column("pendingGeneration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysVodSyncMetadata: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesVodSyncMetadata: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoVodSyncMetadata: TableInfo = TableInfo("vod_sync_metadata", _columnsVodSyncMetadata, _foreignKeysVodSyncMetadata, _indicesVodSyncMetadata)
        val _existingVodSyncMetadata: TableInfo = read(connection, "vod_sync_metadata")
        if (!_infoVodSyncMetadata.equals(_existingVodSyncMetadata)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |vod_sync_metadata(com.crystal.player.data.local.VodSyncMetadataEntity).
              | Expected:
              |""".trimMargin() + _infoVodSyncMetadata + """
              |
              | Found:
              |""".trimMargin() + _existingVodSyncMetadata)
        }
        val _columnsSeriesSeasonCache: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsSeriesSeasonCache.put("accountKey", TableInfo.Column("accountKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesSeasonCache.put("seriesId", TableInfo.Column("seriesId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesSeasonCache.put("seasonKey", TableInfo.Column("seasonKey", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesSeasonCache.put("episodesJson", TableInfo.Column("episodesJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesSeasonCache.put("updatedTimestamp", TableInfo.Column("updatedTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSeriesSeasonCache: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSeriesSeasonCache: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSeriesSeasonCache: TableInfo = TableInfo("series_season_cache", _columnsSeriesSeasonCache, _foreignKeysSeriesSeasonCache, _indicesSeriesSeasonCache)
        val _existingSeriesSeasonCache: TableInfo = read(connection, "series_season_cache")
        if (!_infoSeriesSeasonCache.equals(_existingSeriesSeasonCache)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |series_season_cache(com.crystal.player.data.local.SeriesSeasonCacheEntity).
              | Expected:
              |""".trimMargin() + _infoSeriesSeasonCache + """
              |
              | Found:
              |""".trimMargin() + _existingSeriesSeasonCache)
        }
        val _columnsSeriesDetailCache: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsSeriesDetailCache.put("accountKey", TableInfo.Column("accountKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesDetailCache.put("seriesId", TableInfo.Column("seriesId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesDetailCache.put("seasonsJson", TableInfo.Column("seasonsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesDetailCache.put("episodesJson", TableInfo.Column("episodesJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesDetailCache.put("updatedTimestamp", TableInfo.Column("updatedTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSeriesDetailCache: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSeriesDetailCache: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSeriesDetailCache: TableInfo = TableInfo("series_detail_cache", _columnsSeriesDetailCache, _foreignKeysSeriesDetailCache, _indicesSeriesDetailCache)
        val _existingSeriesDetailCache: TableInfo = read(connection, "series_detail_cache")
        if (!_infoSeriesDetailCache.equals(_existingSeriesDetailCache)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |series_detail_cache(com.crystal.player.data.local.SeriesDetailCacheEntity).
              | Expected:
              |""".trimMargin() + _infoSeriesDetailCache + """
              |
              | Found:
              |""".trimMargin() + _existingSeriesDetailCache)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap = mutableMapOf<String, String>()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "epg_programs", "cached_channels", "cached_movies", "cached_series", "cached_categories", "cache_metadata", "watch_progress", "vod_favorites", "vod_sync_metadata", "series_season_cache", "series_detail_cache")
  }

  public override fun clearAllTables() {
    super.performClear(false, "epg_programs", "cached_channels", "cached_movies", "cached_series", "cached_categories", "cache_metadata", "watch_progress", "vod_favorites", "vod_sync_metadata", "series_season_cache", "series_detail_cache")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap = mutableMapOf<KClass<*>, List<KClass<*>>>()
    _typeConvertersMap.put(EpgDao::class, EpgDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CacheDao::class, CacheDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet = mutableSetOf<KClass<out AutoMigrationSpec>>()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations = mutableListOf<Migration>()
    return _autoMigrations
  }

  public override fun epgDao(): EpgDao = _epgDao.value

  public override fun cacheDao(): CacheDao = _cacheDao.value
}
