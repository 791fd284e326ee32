/*
 * Drives the repository from the app's Hilt graph through a real sign-in and checks what it
 * returns and stores. The checks cover the live catalogue by category, movie and series lists,
 * series seasons and episodes, the short and day guides, stream links and size-capped downloads.
 * StandIns.start() runs once before the class, and each test first connects through the @Before
 * hook. Every test then calls the repository inside runBlocking, so each suspend call finishes
 * before its assertion runs.
 */
package com.crystal.player.data

import androidx.test.core.app.ApplicationProvider
import com.crystal.player.MainApplication
import com.crystal.player.diagnostics.LiveProbeEntryPoint
import com.crystal.player.host.DeviceRule
import com.crystal.player.host.StandIns
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import com.crystal.player.util.downloadBytes
import java.io.IOException
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** IptvRepository as the app's graph builds it, against the provider stand-in. */
@RunWith(RobolectricTestRunner::class)
class IptvRepositoryTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun standIns() = StandIns.start()
    }

    @get:Rule
    val device = DeviceRule()

    /**
     * Lazy, so the entry point is looked up only when a test first touches it, after Robolectric
     * has created MainApplication.
     */
    private val graph by lazy {
        EntryPointAccessors.fromApplication(ApplicationProvider.getApplicationContext<MainApplication>(), LiveProbeEntryPoint::class.java)
    }
    private val repository by lazy { graph.repository() }

    @Before
    fun signIn() = runBlocking {
        // Every test depends on this sign-in. A failed connect stops the test here rather than at
        // a later assertion.
        assertTrue(repository.connect("demo", "demo-pass").isSuccess)
    }

    @Test
    fun liveCatalogueIsCachedAndReadByCategory() = runBlocking {
        // refreshLiveCatalog fetches and stores the channels. The two getCached calls below read
        // back what it wrote, so they must follow it.
        val catalog = repository.refreshLiveCatalog()
        assertEquals(4, catalog.channels.size)
        assertEquals(listOf("News", "Sport"), repository.getCachedLiveCategories().map { it.title })
        // Only channels filed under category id "2" come back. They are compared as a set, so
        // their order does not matter.
        assertEquals(setOf("103", "104"), repository.getCachedChannels("2").map { it.id }.toSet())
    }

    @Test
    fun moviesAndSeriesComeFromTheCatalogueAndTheCache() = runBlocking {
        assertEquals(listOf("Action", "Drama"), repository.getVodCategories().map { it.title })
        assertEquals(listOf("Thrillers", "Comedy"), repository.getSeriesCategories().map { it.title })
        // Page 1 under "*" reports four movies in total. The items are cached first because the
        // next assertion reads them back by category.
        val movies = repository.getMovies("*", 1)!!
        assertEquals(4, movies.totalItems)
        repository.cacheMoviesList(movies.items!!)
        assertEquals(setOf("The Matrix", "Alien"), repository.getCachedMoviesByCategory("10").map { it.title }.toSet())
        val series = repository.getSeries("20", 1)!!
        assertEquals(listOf("Dark"), series.items!!.map { it.title })
    }

    @Test
    fun seriesInfoListsSeasonsAndTheirEpisodes() = runBlocking {
        val info = repository.getSeriesInfo("301")!!
        assertEquals(listOf(1, 2), info.seasons.map { it.seasonNumber })
        // Episodes are asked for with the first season object from getSeriesInfo. Their numbers
        // must run 1 to 3 in the same order as the titles.
        val episodes = repository.getSeasonEpisodes("301", info.seasons.first())
        assertEquals(listOf("Secrets", "Lies", "Past and Present"), episodes.map { it.title })
        assertEquals(listOf(1, 2, 3), episodes.map { it.episodeNumber })
    }

    @Test
    fun shortEpgIsStoredAndStreamLinksCarryTheAccount() = runBlocking {
        // Epoch seconds, the unit the programme timestamps are compared in. Exactly one programme
        // must span now: it starts at or before now and stops after it.
        val now = System.currentTimeMillis() / 1000
        val programmes = repository.getShortEpg("101")
        val current = programmes.single { it.startTimestamp <= now && it.stopTimestamp > now }
        assertEquals("News at Noon", current.title)
        assertEquals("http://line.provider.example/live/demo/demo-pass/101.ts", repository.getStreamLink("xtream://live/101.ts"))
    }

    @Test
    fun theGuideOffsetMovesTheStoredAndTheDayGuideTimes() = runBlocking {
        val today = LocalDate.now().toString()
        // These are the times as the provider sends them at offset zero. After epgOffset is set to
        // -1, every start must be 3600 seconds (one hour) earlier.
        val providerTimes = repository.getExtendedEpg("101", today).map { it.startTimestamp }
        graph.authManager().epgOffset = -1
        assertEquals(providerTimes.map { it - 3600 }, repository.getExtendedEpg("101", today).map { it.startTimestamp })
        // The live cards read the stored rows: an hour earlier, Evening Report is on now.
        repository.getShortEpg("101")
        assertEquals("Evening Report", repository.getCurrentEpgFlow().first()["101"]?.title)
    }

    @Test
    fun downloadsFailOnErrorStatusAndOversizedBodies() = runBlocking {
        val client = OkHttpClient()
        val missing = Request.Builder().url("http://line.provider.example/live/demo/demo-pass/104.ts").build()
        // downloadBytes is capped at 1024 bytes. A 404 response must fail with exactly the message
        // "HTTP 404".
        assertEquals("HTTP 404", runCatching { client.downloadBytes(missing, 1024) }.exceptionOrNull()?.message)
        val big = Request.Builder().url("http://line.provider.example/movie/demo/demo-pass/201.mp4").build()
        // This body is larger than the 1024-byte cap, so the download must end in an IOException.
        assertTrue(runCatching { client.downloadBytes(big, 1024) }.exceptionOrNull() is IOException)
    }
}
