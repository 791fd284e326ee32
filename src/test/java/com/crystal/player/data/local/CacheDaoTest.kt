/*
 * Exercises the cache DAOs on a Room database held in memory, plus one file database built by hand
 * to test a migration. Helpers build channel and movie rows for account "a". Each test writes rows
 * and reads them back to check replacing the live catalogue, paged VOD queries, per-account watch
 * progress, the on-air guide query and the step from schema 12 to 14. allowMainThreadQueries lets
 * the DAO calls run under runBlocking on the test thread, and @After closes the database.
 */
package com.crystal.player.data.local

import android.app.Application
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.paging.PagingSource
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.crystal.player.model.VodSort
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CacheDaoTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty database.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
    private val dao = db.cacheDao()

    @After
    fun close() = db.close()

    /**
     * Only id, name and number vary: every channel is in category g1 and is not a favourite.
     */
    private fun channel(id: String, number: Int) = ChannelEntity("a", id, "Ch $id", null, null, "g1", number, null, 0)

    /**
     * generation defaults to 0, the generation the page queries list while no other is active.
     */
    private fun movie(id: String, title: String, category: String, added: String?, generation: Long = 0) =
        MovieEntity("a", id, title, null, null, null, category, null, null, added, syncGeneration = generation, isFavorite = 0)

    @Test
    fun replacedLiveCatalogueKeepsFavouritesPerType() = runBlocking {
        val categories = listOf(CategoryEntity("a", "g2", "News", "live", 0), CategoryEntity("a", "g1", "Sport", "live", 1))
        // 100 is stored as the fetch time in the channels metadata. The second replace, with 200,
        // must overwrite it.
        dao.replaceLiveCatalog("a", listOf(channel("1", 1), channel("2", 2)), categories, 100)
        dao.setLiveFavorite("a", "2", true)
        dao.setMovieFavorite(movie("2", "Two", "c", null), true)

        // The new list reorders the channels and adds 3. Channel 2 must keep its favourite flag
        // across the replace, and reads come back ordered by number, not by insert order.
        dao.replaceLiveCatalog("a", listOf(channel("3", 3), channel("2", 2), channel("1", 1)), categories, 200)

        assertEquals(listOf("1" to 0, "2" to 1, "3" to 0), dao.getChannels("a").map { it.id to it.isFavorite })
        // Categories come back in sortOrder, g2 (0) before g1 (1), not in id order.
        assertEquals(listOf("g2", "g1"), dao.getCategories("a", "live").map { it.id })
        assertEquals(200L, dao.getMetadata("a", "channels")?.lastFetchTimestamp)
        // A live favourite and a movie favourite with the same id "2" are kept apart by their
        // type.
        assertEquals(setOf("2" to "live", "2" to "movie"), dao.getAllFavorites("a").map { it.id to it.type }.toSet())
    }

    @Test
    fun pagedCatalogueHonoursCategorySearchSortAndActiveGeneration() = runBlocking {
        dao.insertMovies(listOf(
            movie("m1", "The Matrix", "c1", "300"),
            movie("m2", "alien", "c1", "100"),
            movie("m3", "Matilda", "c2", "200"),
            movie("m4", "Zorro", "c1", null),
            movie("m1", "The Matrix (old)", "c1", "50", generation = 7),
        ))
        // Returns the ids of the first ten rows at offset 0 for account a, not the inactive ones.
        suspend fun titles(category: String?, search: String, sort: VodSort) =
            dao.moviePage(CatalogQuery("a", false, category, search, sort), 0, 10).rows.map { it.id }

        // AZ ignores case, so alien comes before The Matrix. Zorro, with no added date, still
        // sorts by title. The old m1 row in generation 7 is left out.
        assertEquals(listOf("m2", "m1", "m4"), titles("c1", "", VodSort.AZ))
        assertEquals(listOf("m4", "m1", "m2"), titles("c1", "", VodSort.ZA))
        // NEWEST orders by added, descending: 300 (m1), 200 (m3), 100 (m2). m4, whose added is
        // null, comes last.
        assertEquals(listOf("m1", "m3", "m2", "m4"), titles(null, "", VodSort.NEWEST))
        // Search matches inside the title regardless of case. MAT finds both Matilda and The
        // Matrix, listed in A to Z order.
        assertEquals(listOf("m3", "m1"), titles(null, "MAT", VodSort.AZ))
        // A search for % returns nothing, so the search text is matched literally rather than as a
        // match-all wildcard.
        assertEquals(listOf<String>(), titles(null, "%", VodSort.AZ))

        // Once generation 7 is active, only its row is listed.
        dao.upsertSyncMetadata(VodSyncMetadataEntity("a", activeGeneration = 7))
        assertEquals(listOf("m1"), titles(null, "", VodSort.AZ))

        // The paging source reports what lies around each page, from the total.
        dao.upsertSyncMetadata(VodSyncMetadataEntity("a", activeGeneration = 0))
        // The lambda receives limit, then offset, and passes them to moviePage in its own offset,
        // limit order.
        val source = CatalogPagingSource { limit, offset -> dao.moviePage(CatalogQuery("a", false, null, "", VodSort.AZ), offset, limit) }
        // Refresh at key 1 with load size 2 takes offsets 1 and 2 of the A to Z list alien,
        // Matilda, The Matrix, Zorro. That gives m3 and m1.
        val page = source.load(PagingSource.LoadParams.Refresh(1, 2, true)) as PagingSource.LoadResult.Page
        assertEquals(listOf("m3", "m1"), page.data.map { it.id })
        // With four rows in all, one lies before the page (m2) and one after (m4). nextKey 3 is
        // the offset after the page (1 + 2). prevKey 1 is the page's start, which a prepend loads
        // backward from.
        assertEquals(listOf(1, 1, 1, 3), listOf(page.itemsBefore, page.itemsAfter, page.prevKey, page.nextKey))
        // A prepend from key 1 with size 2 can reach only offset 0. It returns m2 alone with a
        // null prevKey, since nothing lies before it.
        val before = source.load(PagingSource.LoadParams.Prepend(1, 2, true)) as PagingSource.LoadResult.Page
        assertEquals(listOf("m2"), before.data.map { it.id })
        assertNull(before.prevKey)
    }

    @Test
    fun watchProgressIsKeptPerAccountAndItem() = runBlocking {
        dao.upsertWatchProgress(WatchProgressEntity("a", "m1", 10, 100))
        dao.upsertWatchProgress(WatchProgressEntity("a", "m2", 20, 100))
        dao.upsertWatchProgress(WatchProgressEntity("b", "m1", 30, 100))
        // Rows are keyed by account and id. This fourth upsert replaces a's position 10 with 40,
        // while b's m1 stays a separate row.
        dao.upsertWatchProgress(WatchProgressEntity("a", "m1", 40, 100))

        assertEquals(mapOf("m1" to 40L, "m2" to 20L), dao.getAllWatchProgress("a").associate { it.id to it.position })
        assertEquals(30L, dao.getWatchProgress("b", "m1")?.position)
    }

    @Test
    fun nowPlayingListsTheProgrammeOnAirPerChannel() = runBlocking {
        val epg = db.epgDao()
        epg.insertPrograms(listOf(
            EpgEntity("a", "1_0_100", "1", "Past", null, 0, 100),
            EpgEntity("a", "1_100_200", "1", "Now", null, 100, 200),
            EpgEntity("a", "1_200_300", "1", "Next", null, 200, 300),
            EpgEntity("a", "2_50_150", "2", "Also now", null, 50, 150),
            EpgEntity("b", "1_100_200", "1", "Other account", null, 100, 200),
        ))
        // At time 100 a programme is on air when its start is at or before 100 and its stop is
        // after it. Past stops exactly at 100 and is excluded, and account b's row is filtered
        // out.
        assertEquals(listOf("Also now", "Now"), epg.getCurrentProgramsList("a", 100).map { it.title })
        // At 200, Now has ended because its stop is exclusive, and Next has begun because its
        // start is inclusive. Channel 2's programme ended at 150.
        assertEquals("Next", epg.getCurrentProgramsList("a", 200).single().toProgram().title)
    }

    @Test
    fun version12DatabaseMigratesTo14WithItsData() = runBlocking {
        val name = "migrate.db"
        // Builds a version 12 schema by hand with the plain SQLite API at the app's database path.
        // Room then opens it as an existing file and must migrate it.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name).apply { parentFile?.mkdirs() }, null).use { old ->
            for (table in listOf("cached_movies", "cached_series")) {
                // cached_movies and cached_series share their columns, except that only movies
                // have streamUrl.
                old.execSQL("CREATE TABLE `$table` (`accountKey` TEXT NOT NULL, `id` TEXT NOT NULL, `title` TEXT NOT NULL, `poster` TEXT, `description` TEXT, ${if (table == "cached_movies") "`streamUrl` TEXT, " else ""}`categoryId` TEXT, `ratingImdb` TEXT, `year` TEXT, `added` TEXT, `syncGeneration` INTEGER NOT NULL, `isFavorite` INTEGER NOT NULL, PRIMARY KEY(`accountKey`, `id`, `syncGeneration`))")
            }
            // user_version 12 is the schema version Room reads to choose which migrations to run.
            // The movie title is stored with padding and mixed case to test the derived sort
            // column.
            listOf(
                "CREATE TABLE `epg_programs` (`accountKey` TEXT NOT NULL, `id` TEXT NOT NULL, `channelId` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT, `startTimestamp` INTEGER NOT NULL, `stopTimestamp` INTEGER NOT NULL, PRIMARY KEY(`accountKey`, `id`))",
                "CREATE INDEX `index_epg_programs_accountKey_channelId_startTimestamp_stopTimestamp` ON `epg_programs` (`accountKey`, `channelId`, `startTimestamp`, `stopTimestamp`)",
                "CREATE TABLE `cached_channels` (`accountKey` TEXT NOT NULL, `id` TEXT NOT NULL, `name` TEXT NOT NULL, `streamUrl` TEXT, `logo` TEXT, `tvGenreId` TEXT, `number` INTEGER, `xmltvId` TEXT, `isFavorite` INTEGER NOT NULL, PRIMARY KEY(`accountKey`, `id`))",
                "CREATE TABLE `cached_categories` (`accountKey` TEXT NOT NULL, `id` TEXT NOT NULL, `title` TEXT NOT NULL, `type` TEXT NOT NULL, `sortOrder` INTEGER NOT NULL, PRIMARY KEY(`accountKey`, `id`, `type`))",
                "CREATE TABLE `cache_metadata` (`accountKey` TEXT NOT NULL, `key` TEXT NOT NULL, `lastFetchTimestamp` INTEGER NOT NULL, PRIMARY KEY(`accountKey`, `key`))",
                "CREATE TABLE `watch_progress` (`accountKey` TEXT NOT NULL, `id` TEXT NOT NULL, `position` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `isMovie` INTEGER NOT NULL, `parentSeriesId` TEXT, `title` TEXT, `poster` TEXT, `episodeTitle` TEXT, PRIMARY KEY(`accountKey`, `id`))",
                "CREATE TABLE `vod_favorites` (`accountKey` TEXT NOT NULL, `id` TEXT NOT NULL, `type` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`accountKey`, `id`, `type`))",
                "CREATE TABLE `vod_sync_metadata` (`accountKey` TEXT NOT NULL, `id` INTEGER NOT NULL, `lastSyncTimestamp` INTEGER NOT NULL, `isSyncing` INTEGER NOT NULL, `syncStatus` TEXT NOT NULL, `totalMovies` INTEGER NOT NULL, `totalSeries` INTEGER NOT NULL, `currentSyncStage` TEXT, `lastMoviePage` INTEGER NOT NULL, `lastSeriesPage` INTEGER NOT NULL, `isMoviesCompleted` INTEGER NOT NULL, `isSeriesCompleted` INTEGER NOT NULL, `activeGeneration` INTEGER NOT NULL, `pendingGeneration` INTEGER NOT NULL, PRIMARY KEY(`accountKey`, `id`))",
                "CREATE TABLE `series_detail_cache` (`accountKey` TEXT NOT NULL, `seriesId` TEXT NOT NULL, `seasonsJson` TEXT NOT NULL, `episodesJson` TEXT NOT NULL, `updatedTimestamp` INTEGER NOT NULL, PRIMARY KEY(`accountKey`, `seriesId`))",
                "INSERT INTO cached_movies VALUES ('a', 'm1', '  The Matrix ', null, null, null, 'c1', null, null, '300', 0, 0)",
                "INSERT INTO epg_programs VALUES ('a', 'p', '1', 'Old', null, 0, 100)",
                "PRAGMA user_version = 12",
            ).forEach(old::execSQL)
        }

        // Room opens the file at the first query below. If the migrations from
        // DatabaseMigrations.all do not reach AppDatabase's version, it throws there.
        val migrated = Room.databaseBuilder(context, AppDatabase::class.java, name)
            .addMigrations(*DatabaseMigrations.all(context)).allowMainThreadQueries().build()
        try {
            val row = migrated.cacheDao().getMovies("a").single()
            // The migration derives sortTitle by trimming and lowercasing the title, and
            // addedTimestamp by parsing added. So '  The Matrix ' and '300' become 'the matrix'
            // and 300.
            assertEquals("the matrix" to 300L, row.sortTitle to row.addedTimestamp)
            // The old programme from 0 to 100 spans time 50 yet is gone, so the migration leaves
            // no stored programmes.
            assertEquals(listOf<EpgEntity>(), migrated.epgDao().getCurrentProgramsList("a", 50))
            // A series that was never stored reads as null, and the query runs against the
            // migrated schema without failing.
            assertNull(migrated.cacheDao().seasonCache("a", "s", "1"))
        } finally {
            // Closed in finally so the file database is released even when an assertion fails.
            migrated.close()
        }
    }
}
