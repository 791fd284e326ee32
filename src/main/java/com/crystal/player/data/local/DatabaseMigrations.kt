/*
 * Defines the Room migrations that take the local cache database from schema 2 up to 14, each as a
 * Migration whose migrate runs raw SQL on the open database. Most steps add tables or columns.
 * Steps that change a primary key rebuild the table: they create a _new copy, copy the rows, drop
 * the old table and rename the copy. The 9 to 10 step reads the signed-in server and username from
 * secure preferences and stamps one account key onto every existing row; the 11 to 12 and 12 to 13
 * steps then filter, order and index by that accountKey column, so they rely on it. all hands the
 * steps to the database builder, which chains them by their start and end versions.
 */
package com.crystal.player.data.local

import android.content.Context
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.crystal.player.util.SecurePreferences

/**
 * Room schema migrations.
 *
 * [all] returns every migration; the 9 to 10 step needs a [Context] to derive the account key.
 */
object DatabaseMigrations {

    /**
     * Goes straight from version 2 to 4 and creates the progress and favorites tables empty; IF
     * NOT EXISTS lets it succeed if a table is already present.
     */
    private val MIGRATION_2_4 = object : Migration(2, 4) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("""CREATE TABLE IF NOT EXISTS `watch_progress` (
                    `id` TEXT NOT NULL,
                    `position` INTEGER NOT NULL,
                    `duration` INTEGER NOT NULL,
                    `timestamp` INTEGER NOT NULL,
                    PRIMARY KEY(`id`)
                )""")
            db.execSQL("""CREATE TABLE IF NOT EXISTS `vod_favorites` (
                    `id` TEXT NOT NULL,
                    `type` TEXT NOT NULL,
                    `timestamp` INTEGER NOT NULL,
                    PRIMARY KEY(`id`)
                )""")
        }
    }

    private val MIGRATION_4_5 = object : Migration(4, 5) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // SQLite refuses ADD COLUMN with NOT NULL unless a default is given, so isMovie gets
            // DEFAULT 0 for existing rows. The nullable text columns below need no default and
            // start as NULL.
            db.execSQL("ALTER TABLE `watch_progress` ADD COLUMN `isMovie` INTEGER NOT NULL DEFAULT 0")
            db.execSQL("ALTER TABLE `watch_progress` ADD COLUMN `parentSeriesId` TEXT")
            db.execSQL("ALTER TABLE `watch_progress` ADD COLUMN `title` TEXT")
            db.execSQL("ALTER TABLE `watch_progress` ADD COLUMN `poster` TEXT")
            db.execSQL("ALTER TABLE `watch_progress` ADD COLUMN `episodeTitle` TEXT")
        }
    }

    /**
     * Creates the sync-state and series-detail tables empty; no rows are copied in.
     */
    private val MIGRATION_5_6 = object : Migration(5, 6) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("""CREATE TABLE IF NOT EXISTS `vod_sync_metadata` (
                    `id` INTEGER NOT NULL,
                    `lastSyncTimestamp` INTEGER NOT NULL,
                    `isSyncing` INTEGER NOT NULL,
                    `syncStatus` TEXT NOT NULL,
                    `totalMovies` INTEGER NOT NULL,
                    `totalSeries` INTEGER NOT NULL,
                    PRIMARY KEY(`id`)
                )""")
            db.execSQL("""CREATE TABLE IF NOT EXISTS `series_detail_cache` (
                    `seriesId` TEXT NOT NULL,
                    `seasonsJson` TEXT NOT NULL,
                    `episodesJson` TEXT NOT NULL,
                    `updatedTimestamp` INTEGER NOT NULL,
                    PRIMARY KEY(`seriesId`)
                )""")
        }
    }

    private val MIGRATION_6_7 = object : Migration(6, 7) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Nullable, so existing sync rows get NULL and no default is needed.
            db.execSQL("ALTER TABLE `vod_sync_metadata` ADD COLUMN `currentSyncStage` TEXT")
        }
    }

    private val MIGRATION_7_8 = object : Migration(7, 8) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Resume state for paged syncing: existing rows start on page 1, and neither catalog
            // is marked complete (0). The defaults are required because the columns are NOT NULL.
            db.execSQL("ALTER TABLE `vod_sync_metadata` ADD COLUMN `lastMoviePage` INTEGER NOT NULL DEFAULT 1")
            db.execSQL("ALTER TABLE `vod_sync_metadata` ADD COLUMN `lastSeriesPage` INTEGER NOT NULL DEFAULT 1")
            db.execSQL("ALTER TABLE `vod_sync_metadata` ADD COLUMN `isMoviesCompleted` INTEGER NOT NULL DEFAULT 0")
            db.execSQL("ALTER TABLE `vod_sync_metadata` ADD COLUMN `isSeriesCompleted` INTEGER NOT NULL DEFAULT 0")
        }
    }

    /**
     * Adds the raw added text to both catalogs, then rebuilds cached_categories, because SQLite's
     * ALTER TABLE cannot change a primary key.
     */
    private val MIGRATION_8_9 = object : Migration(8, 9) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE `cached_movies` ADD COLUMN `added` TEXT")
            db.execSQL("ALTER TABLE `cached_series` ADD COLUMN `added` TEXT")
            
            // CachedCategory now uses a composite primary key ([id, type])
            db.execSQL("""CREATE TABLE `cached_categories_new` (
                    `id` TEXT NOT NULL,
                    `title` TEXT NOT NULL,
                    `type` TEXT NOT NULL,
                    PRIMARY KEY(`id`, `type`)
                )""")
            // Columns are named explicitly, so the copy does not depend on the column order of the
            // old table.
            db.execSQL("""INSERT INTO `cached_categories_new` (`id`, `title`, `type`)
                    SELECT `id`, `title`, `type` FROM `cached_categories`""")
            // The old table must be dropped before the rename, because the new name has to be
            // free; swapping these two steps would make the rename fail.
            db.execSQL("DROP TABLE `cached_categories`")
            db.execSQL("ALTER TABLE `cached_categories_new` RENAME TO `cached_categories`")
            
            // Ensure the EPG index is present for indexed lookups
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_programs_channelId_startTimestamp_stopTimestamp` ON `epg_programs` (`channelId`, `startTimestamp`, `stopTimestamp`)")
        }
    }

    private val MIGRATION_10_11 = object : Migration(10, 11) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Every existing category gets sortOrder 0, so they all tie. The DELETE after this has
            // no accountKey condition, so it clears those three keys for every account.
            db.execSQL(
                "ALTER TABLE `cached_categories` " +
                    "ADD COLUMN `sortOrder` INTEGER NOT NULL DEFAULT 0",
            )
            // Drop the category fetch timestamps so categories are fetched again.
            db.execSQL(
                "DELETE FROM `cache_metadata` " +
                    "WHERE `key` IN ('live_categories', 'vod_categories', 'series_categories')",
            )
        }
    }

    /**
     * Builds a numbered favorites list for live channels out of the isFavorite flags that the 9 to
     * 10 step carried into cached_channels.
     */
    internal val MIGRATION_11_12: Migration = object : Migration(11, 12) {
        // Ordering: account first, then the live category's sortOrder, then tvGenreId, then
        // channel number, with rowid breaking ties. A missing category or number becomes
        // 2147483647 and sorts last. For example, favorites in a category with sortOrder 0 come
        // before those in a category with sortOrder 5, and a channel with no category comes after
        // both.
        override fun migrate(db: SupportSQLiteDatabase) {
            // Copy live favorites into vod_favorites, numbered in channel-list order.
            db.query(
                """SELECT c.accountKey, c.id FROM cached_channels c
                LEFT JOIN cached_categories g ON g.accountKey = c.accountKey
                    AND g.id = c.tvGenreId AND g.type = 'live'
                WHERE c.isFavorite = 1
                ORDER BY c.accountKey, COALESCE(g.sortOrder, 2147483647),
                    c.tvGenreId, COALESCE(c.number, 2147483647), c.rowid""",
            ).use { cursor ->
                var order = 0L
                // order is not reset between accounts, so numbering runs across the whole result.
                // If account A has two favorites and account B has one, they get 1, 2 and then 3.
                while (cursor.moveToNext()) {
                    // The running number goes into the timestamp column, so ascending timestamp
                    // gives the same order as the query. INSERT OR IGNORE skips any favorite whose
                    // accountKey, id and type already exist, and keeps the row that was there.
                    db.execSQL(
                        "INSERT OR IGNORE INTO vod_favorites(accountKey,id,type,timestamp) VALUES(?,?,'live',?)",
                        arrayOf(
                            cursor.getString(0),
                            cursor.getString(1),
                            ++order,
                        ),
                    )
                }
            }
        }
    }

    /**
     * Adds a per-season episode cache. For both catalog tables it also adds sort keys, fills them
     * for existing rows, and indexes them together with accountKey and syncGeneration.
     */
    internal val MIGRATION_12_13: Migration = object : Migration(12, 13) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // One cached episode list per account, series and season, because all three columns
            // form the primary key.
            db.execSQL("CREATE TABLE IF NOT EXISTS series_season_cache (accountKey TEXT NOT NULL, seriesId TEXT NOT NULL, seasonKey TEXT NOT NULL, episodesJson TEXT NOT NULL, updatedTimestamp INTEGER NOT NULL, PRIMARY KEY(accountKey,seriesId,seasonKey))")
            for (table in listOf("cached_movies","cached_series")) {
                // Both columns are NOT NULL, so they need defaults. The backfill below overwrites
                // the defaults for every row that exists now.
                db.execSQL("ALTER TABLE $table ADD COLUMN sortTitle TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE $table ADD COLUMN addedTimestamp INTEGER NOT NULL DEFAULT '${Long.MIN_VALUE}'")
                // rowid identifies each row for the UPDATE; title and added are the inputs for the
                // two sort keys.
                db.query("SELECT rowid, title, added FROM $table").use { cursor ->
                    while (cursor.moveToNext()) {
                        // sortTitle is the title trimmed and lowercased, so "  The Matrix "
                        // becomes "the matrix". addedTimestamp is whatever
                        // CatalogSortKeys.addedTimestamp returns for the raw added text.
                        db.execSQL("UPDATE $table SET sortTitle=?, addedTimestamp=? WHERE rowid=?", arrayOf(cursor.getString(1).trim().lowercase(), CatalogSortKeys.addedTimestamp(cursor.getString(2)), cursor.getLong(0)))
                    }
                }
                // Three composite indexes per table, each led by accountKey and syncGeneration:
                // category plus title, title alone, and added time.
                for (suffix in listOf("accountKey,syncGeneration,categoryId,sortTitle","accountKey,syncGeneration,sortTitle","accountKey,syncGeneration,addedTimestamp")) {
                    // Commas become underscores in the name. For cached_movies with the second
                    // suffix, the index is
                    // index_cached_movies_accountKey_syncGeneration_sortTitle.
                    db.execSQL("CREATE INDEX index_${table}_${suffix.replace(',','_')} ON $table($suffix)")
                }
            }
        }
    }

    internal val MIGRATION_13_14: Migration = object : Migration(13, 14) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Deletes every EPG row for every account; the table and its index stay as they are.
            db.execSQL("DELETE FROM epg_programs")
        }
    }

    /** Moves every table to an account-scoped primary key, using the signed-in account for existing rows. */
    private fun migration9To10(context: Context) = object : Migration(9, 10) {
        // Every table is rebuilt with create, copy, drop, rename, because adding accountKey to a
        // primary key cannot be done with ALTER TABLE.
        override fun migrate(db: SupportSQLiteDatabase) {
            val prefs = SecurePreferences.open(context, "auth_secure")
            // The elvis turns a null stored value into an empty string, so the key is always built
            // from two non-null strings.
            val host = prefs.getString("server_url", "") ?: ""
            val username = prefs.getString("username", "") ?: ""
            val accountKey = CacheAccountKey.from(host, username)
            // Single bound value for the leading ? in each INSERT ... SELECT below, so every
            // copied row in every table gets the same accountKey.
            val args = arrayOf<Any?>(accountKey)

            db.execSQL(
                "CREATE TABLE `epg_programs_new` (" +
                    "`accountKey` TEXT NOT NULL, " +
                    "`id` TEXT NOT NULL, " +
                    "`channelId` TEXT NOT NULL, " +
                    "`title` TEXT NOT NULL, " +
                    "`description` TEXT, " +
                    "`startTimestamp` INTEGER NOT NULL, " +
                    "`stopTimestamp` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`accountKey`, `id`))",
            )
            // SELECT columns are positional and must follow the new table's column order, with the
            // bound account key first.
            db.execSQL(
                "INSERT INTO `epg_programs_new` SELECT ?, `id`, `channelId`, `title`, `description`, `startTimestamp`, `stopTimestamp` FROM `epg_programs`",
                args,
            )
            // Dropping the old table also drops the EPG index created by the 8 to 9 step. It is
            // replaced below by an index that starts with accountKey.
            db.execSQL("DROP TABLE `epg_programs`")
            db.execSQL("ALTER TABLE `epg_programs_new` RENAME TO `epg_programs`")
            db.execSQL(
                "CREATE INDEX `index_epg_programs_accountKey_channelId_startTimestamp_stopTimestamp` " +
                    "ON `epg_programs` (`accountKey`, `channelId`, `startTimestamp`, `stopTimestamp`)",
            )

            // isFavorite is kept here because the 11 to 12 step reads it to build the live
            // favorites list.
            db.execSQL(
                "CREATE TABLE `cached_channels_new` (" +
                    "`accountKey` TEXT NOT NULL, " +
                    "`id` TEXT NOT NULL, " +
                    "`name` TEXT NOT NULL, " +
                    "`streamUrl` TEXT, " +
                    "`logo` TEXT, " +
                    "`tvGenreId` TEXT, " +
                    "`number` INTEGER, " +
                    "`xmltvId` TEXT, " +
                    "`isFavorite` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`accountKey`, `id`))",
            )
            db.execSQL(
                "INSERT INTO `cached_channels_new` SELECT ?, `id`, `name`, `streamUrl`, `logo`, `tvGenreId`, `number`, `xmltvId`, `isFavorite` FROM `cached_channels`",
                args,
            )
            db.execSQL("DROP TABLE `cached_channels`")
            db.execSQL("ALTER TABLE `cached_channels_new` RENAME TO `cached_channels`")

            db.execSQL(
                "CREATE TABLE `cached_movies_new` (" +
                    "`accountKey` TEXT NOT NULL, " +
                    "`id` TEXT NOT NULL, " +
                    "`title` TEXT NOT NULL, " +
                    "`poster` TEXT, " +
                    "`description` TEXT, " +
                    "`streamUrl` TEXT, " +
                    "`categoryId` TEXT, " +
                    "`ratingImdb` TEXT, " +
                    "`year` TEXT, " +
                    "`added` TEXT, " +
                    "`syncGeneration` INTEGER NOT NULL, " +
                    "`isFavorite` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`accountKey`, `id`, `syncGeneration`))",
            )
            // Every existing movie gets syncGeneration 0. Because syncGeneration is part of the
            // primary key, the same account and id can exist once per generation.
            db.execSQL(
                "INSERT INTO `cached_movies_new` SELECT ?, `id`, `title`, `poster`, `description`, `streamUrl`, `categoryId`, `ratingImdb`, `year`, `added`, 0, `isFavorite` FROM `cached_movies`",
                args,
            )
            db.execSQL("DROP TABLE `cached_movies`")
            db.execSQL("ALTER TABLE `cached_movies_new` RENAME TO `cached_movies`")

            db.execSQL(
                "CREATE TABLE `cached_series_new` (" +
                    "`accountKey` TEXT NOT NULL, " +
                    "`id` TEXT NOT NULL, " +
                    "`title` TEXT NOT NULL, " +
                    "`poster` TEXT, " +
                    "`description` TEXT, " +
                    "`categoryId` TEXT, " +
                    "`ratingImdb` TEXT, " +
                    "`year` TEXT, " +
                    "`added` TEXT, " +
                    "`syncGeneration` INTEGER NOT NULL, " +
                    "`isFavorite` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`accountKey`, `id`, `syncGeneration`))",
            )
            // Same layout as movies, except that series have no streamUrl column in either the old
            // or the new table.
            db.execSQL(
                "INSERT INTO `cached_series_new` SELECT ?, `id`, `title`, `poster`, `description`, `categoryId`, `ratingImdb`, `year`, `added`, 0, `isFavorite` FROM `cached_series`",
                args,
            )
            db.execSQL("DROP TABLE `cached_series`")
            db.execSQL("ALTER TABLE `cached_series_new` RENAME TO `cached_series`")

            db.execSQL(
                "CREATE TABLE `cached_categories_new` (" +
                    "`accountKey` TEXT NOT NULL, " +
                    "`id` TEXT NOT NULL, " +
                    "`title` TEXT NOT NULL, " +
                    "`type` TEXT NOT NULL, " +
                    "PRIMARY KEY(`accountKey`, `id`, `type`))",
            )
            // Category identity becomes account, id and type, which extends the id and type key
            // from the 8 to 9 step.
            db.execSQL(
                "INSERT INTO `cached_categories_new` SELECT ?, `id`, `title`, `type` FROM `cached_categories`",
                args,
            )
            db.execSQL("DROP TABLE `cached_categories`")
            db.execSQL("ALTER TABLE `cached_categories_new` RENAME TO `cached_categories`")

            db.execSQL(
                "CREATE TABLE `cache_metadata_new` (" +
                    "`accountKey` TEXT NOT NULL, " +
                    "`key` TEXT NOT NULL, " +
                    "`lastFetchTimestamp` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`accountKey`, `key`))",
            )
            // Fetch timestamps become per account, so each account keeps its own
            // lastFetchTimestamp for each key.
            db.execSQL(
                "INSERT INTO `cache_metadata_new` SELECT ?, `key`, `lastFetchTimestamp` FROM `cache_metadata`",
                args,
            )
            db.execSQL("DROP TABLE `cache_metadata`")
            db.execSQL("ALTER TABLE `cache_metadata_new` RENAME TO `cache_metadata`")

            db.execSQL(
                "CREATE TABLE `watch_progress_new` (" +
                    "`accountKey` TEXT NOT NULL, " +
                    "`id` TEXT NOT NULL, " +
                    "`position` INTEGER NOT NULL, " +
                    "`duration` INTEGER NOT NULL, " +
                    "`timestamp` INTEGER NOT NULL, " +
                    "`isMovie` INTEGER NOT NULL, " +
                    "`parentSeriesId` TEXT, " +
                    "`title` TEXT, " +
                    "`poster` TEXT, " +
                    "`episodeTitle` TEXT, " +
                    "PRIMARY KEY(`accountKey`, `id`))",
            )
            // Progress rows keep all the columns added in the 4 to 5 step; only accountKey is new.
            db.execSQL(
                "INSERT INTO `watch_progress_new` SELECT ?, `id`, `position`, `duration`, `timestamp`, `isMovie`, `parentSeriesId`, `title`, `poster`, `episodeTitle` FROM `watch_progress`",
                args,
            )
            db.execSQL("DROP TABLE `watch_progress`")
            db.execSQL("ALTER TABLE `watch_progress_new` RENAME TO `watch_progress`")

            db.execSQL(
                "CREATE TABLE `vod_favorites_new` (" +
                    "`accountKey` TEXT NOT NULL, " +
                    "`id` TEXT NOT NULL, " +
                    "`type` TEXT NOT NULL, " +
                    "`timestamp` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`accountKey`, `id`, `type`))",
            )
            // Favorites are keyed by account, id and type, so one id can be a favorite under more
            // than one type.
            db.execSQL(
                "INSERT INTO `vod_favorites_new` SELECT ?, `id`, `type`, `timestamp` FROM `vod_favorites`",
                args,
            )
            db.execSQL("DROP TABLE `vod_favorites`")
            db.execSQL("ALTER TABLE `vod_favorites_new` RENAME TO `vod_favorites`")

            db.execSQL(
                "CREATE TABLE `vod_sync_metadata_new` (" +
                    "`accountKey` TEXT NOT NULL, " +
                    "`id` INTEGER NOT NULL, " +
                    "`lastSyncTimestamp` INTEGER NOT NULL, " +
                    "`isSyncing` INTEGER NOT NULL, " +
                    "`syncStatus` TEXT NOT NULL, " +
                    "`totalMovies` INTEGER NOT NULL, " +
                    "`totalSeries` INTEGER NOT NULL, " +
                    "`currentSyncStage` TEXT, " +
                    "`lastMoviePage` INTEGER NOT NULL, " +
                    "`lastSeriesPage` INTEGER NOT NULL, " +
                    "`isMoviesCompleted` INTEGER NOT NULL, " +
                    "`isSeriesCompleted` INTEGER NOT NULL, " +
                    "`activeGeneration` INTEGER NOT NULL, " +
                    "`pendingGeneration` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`accountKey`, `id`))",
            )
            // activeGeneration and pendingGeneration both start at 0, the same generation given
            // above to every copied movie and series row.
            db.execSQL(
                "INSERT INTO `vod_sync_metadata_new` SELECT ?, `id`, `lastSyncTimestamp`, `isSyncing`, `syncStatus`, " +
                    "`totalMovies`, `totalSeries`, `currentSyncStage`, `lastMoviePage`, `lastSeriesPage`, " +
                    "`isMoviesCompleted`, `isSeriesCompleted`, 0, 0 FROM `vod_sync_metadata`",
                args,
            )
            db.execSQL("DROP TABLE `vod_sync_metadata`")
            db.execSQL("ALTER TABLE `vod_sync_metadata_new` RENAME TO `vod_sync_metadata`")

            db.execSQL(
                "CREATE TABLE `series_detail_cache_new` (" +
                    "`accountKey` TEXT NOT NULL, " +
                    "`seriesId` TEXT NOT NULL, " +
                    "`seasonsJson` TEXT NOT NULL, " +
                    "`episodesJson` TEXT NOT NULL, " +
                    "`updatedTimestamp` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`accountKey`, `seriesId`))",
            )
            // Series detail entries are now keyed by account and seriesId.
            db.execSQL(
                "INSERT INTO `series_detail_cache_new` SELECT ?, `seriesId`, `seasonsJson`, `episodesJson`, `updatedTimestamp` FROM `series_detail_cache`",
                args,
            )
            db.execSQL("DROP TABLE `series_detail_cache`")
            db.execSQL("ALTER TABLE `series_detail_cache_new` RENAME TO `series_detail_cache`")
        }
    }

    /**
     * Returns the steps in version order. Each call creates a new 9 to 10 migration that holds the
     * given context and reads preferences only when that step runs.
     */
    fun all(context: Context): Array<Migration> = arrayOf(
        MIGRATION_2_4,
        MIGRATION_4_5,
        MIGRATION_5_6,
        MIGRATION_6_7,
        MIGRATION_7_8,
        MIGRATION_8_9,
        migration9To10(context),
        MIGRATION_10_11,
        MIGRATION_11_12,
        MIGRATION_12_13,
        MIGRATION_13_14,
    )
}
