/*
 * Runs the VOD catalogue sync through WorkManager's test driver with a synchronous executor and
 * checks the cache it leaves behind. The tests cover a first sync filling generation 1, a recent
 * sync being skipped, the periodic schedule, a failing provider keeping the old generation, and
 * cancellation. Each test first sets up the test WorkManager and connects the account. @After
 * calls StandIns.start() again because one test stops the provider. The run helper releases a
 * unique work's constraints and polls until it finishes.
 */
package com.crystal.player.data.sync

import android.content.Context
import android.util.Log
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.crystal.player.MainApplication
import com.crystal.player.data.local.MovieEntity
import com.crystal.player.data.local.VodSyncMetadataEntity
import com.crystal.player.diagnostics.LiveProbeEntryPoint
import com.crystal.player.host.DeviceRule
import com.crystal.player.host.StandIns
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The catalogue sync as WorkManager runs it, through its test driver and the provider stand-in. */
@RunWith(RobolectricTestRunner::class)
class VodSyncTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun standIns() = StandIns.start()
    }

    @get:Rule
    val device = DeviceRule()

    private val context get() = ApplicationProvider.getApplicationContext<Context>()
    private val graph by lazy { EntryPointAccessors.fromApplication(ApplicationProvider.getApplicationContext<MainApplication>(), LiveProbeEntryPoint::class.java) }
    /**
     * Read on each use, after setUp has connected, because the sync metadata and rows are looked
     * up by this key.
     */
    private val account get() = graph.authManager().cacheAccountKey

    @Before
    fun setUp() = runBlocking {
        // SynchronousExecutor runs each piece of work on the calling thread. INFO limits
        // WorkManager's log output.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setMinimumLoggingLevel(Log.INFO).setExecutor(SynchronousExecutor()).build())
        graph.repository().connect("demo", "demo-pass").getOrThrow()
        // runBlocking would otherwise return the connect result. Unit makes setUp return nothing,
        // as a JUnit 4 @Before method must.
        Unit
    }

    @After
    fun providerBack() = StandIns.start()

    /** Meets the constraints and delays of the named work and waits until it has run. */
    private fun run(name: String): WorkInfo {
        val workManager = WorkManager.getInstance(context)
        val driver = WorkManagerTestInitHelper.getTestDriver(context)!!
        // single() requires exactly one work enqueued under the name.
        val id = workManager.getWorkInfosForUniqueWork(name).get().single().id
        driver.setAllConstraintsMet(id)
        // Polls every 50 ms for up to 30 seconds until the work reaches a finished state
        // (succeeded, failed or cancelled). If it never does, the test fails.
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            val info = workManager.getWorkInfoById(id).get()!!
            if (info.state.isFinished) return info
            Thread.sleep(50)
        }
        error("$name did not run")
    }

    @Test
    fun syncFillsTheCacheUnderANewGenerationAndARecentOneIsKept() = runBlocking {
        // Enqueues the unique work "vod_sync", which run then releases and waits on.
        VodSyncManager.triggerImmediateSync(context, forceRebuild = false, showStatus = true)
        assertEquals(WorkInfo.State.SUCCEEDED, run("vod_sync").state)
        val metadata = graph.cacheDao().getSyncMetadata(account)!!
        // The first sync activates generation 1, and its status and stage end as IDLE and
        // COMPLETE.
        assertEquals(Triple(1L, "IDLE", "COMPLETE"), Triple(metadata.activeGeneration, metadata.syncStatus, metadata.currentSyncStage))
        // Four movies and two series are expected in generation 1.
        assertEquals(4 to 2, graph.cacheDao().countMoviesInGeneration(account, 1) to graph.cacheDao().countSeriesInGeneration(account, 1))

        // A run within the minimum age leaves the catalogue as it is.
        val manager = EntryPointAccessors.fromApplication(context, VodSyncWorker.VodSyncWorkerEntryPoint::class.java).vodSyncManager()
        // A sync has just finished, and the minimum age is one minute. The call still returns
        // true, and the next line checks that no new generation was activated.
        assertEquals(true, manager.syncVodCatalog(forceRefresh = false, minimumAgeMs = 60_000, allowInvalidRestart = true))
        assertEquals(1L, graph.cacheDao().getSyncMetadata(account)!!.activeGeneration)

        // The interval is passed as a string of hours: "24" becomes 24 × 3,600,000 = 86,400,000
        // ms.
        VodSyncManager.schedulePeriodicSync(context, "24")
        val periodic = WorkManager.getInstance(context).getWorkInfosForUniqueWork("vod_sync_periodic").get().single()
        assertEquals(24 * 3_600_000L, periodic.periodicityInfo!!.repeatIntervalMillis)
    }

    @Test
    fun failingProviderKeepsTheOldGenerationAndRecordsTheError() = runBlocking {
        // An earlier sync left generation 1 active.
        val dao = graph.cacheDao()
        val active = VodSyncMetadataEntity(account, activeGeneration = 1, lastSyncTimestamp = 1)
        // The same metadata goes to commitMovieBatch and activateGeneration, so one movie row and
        // active generation 1 are stored together.
        dao.commitMovieBatch(listOf(MovieEntity(account, "201", "The Matrix", null, null, null, "10", null, null, null, syncGeneration = 1, isFavorite = 0)), active)
        dao.activateGeneration(account, 1, active)
        StandIns.stopProvider()
        val manager = EntryPointAccessors.fromApplication(context, VodSyncWorker.VodSyncWorkerEntryPoint::class.java).vodSyncManager()
        // With the provider stopped, the forced sync with no minimum age returns false. Afterwards
        // the status is ERROR, while generation 1 and its one movie remain.
        assertEquals(false, manager.syncVodCatalog(forceRefresh = true, minimumAgeMs = 0, allowInvalidRestart = true))
        val metadata = graph.cacheDao().getSyncMetadata(account)!!
        assertEquals(1L to "ERROR", metadata.activeGeneration to metadata.syncStatus)
        assertEquals(1, dao.countMoviesInGeneration(account, 1))
    }

    @Test
    fun cancelSyncCancelsTheQueuedWork() {
        // The test never releases this work's constraints, so it is still enqueued when cancelSync
        // runs and ends CANCELLED.
        VodSyncManager.triggerImmediateSync(context, forceRebuild = true, showStatus = false)
        VodSyncManager.cancelSync(context)
        val info = WorkManager.getInstance(context).getWorkInfosForUniqueWork("vod_sync").get().single()
        assertEquals(WorkInfo.State.CANCELLED, info.state)
    }
}
