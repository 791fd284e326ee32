/*
 * Keeps the movie and series catalogue of the signed-in account in Room. A sync writes every page
 * under a new pending generation and then activates it in one step, so readers see either the old
 * catalogue or the new one. A page that does not fit its catalogue's totals marks the generation
 * INVALID: the worker then stops retrying, and only a run that may restart it discards its rows.
 * The companion schedules VodSyncWorker through WorkManager.
 */
package com.crystal.player.data.sync

import android.content.Context
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.crystal.player.data.IptvRepository
import com.crystal.player.data.local.CacheDao
import com.crystal.player.data.local.VodSyncMetadataEntity
import com.crystal.player.data.local.toEntity
import com.crystal.player.diagnostics.DiagnosticEvent
import com.crystal.player.diagnostics.DiagnosticStage
import com.crystal.player.diagnostics.Diagnostics
import com.crystal.player.model.XtreamCatalogPage
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class VodSyncManager @Inject constructor(
    @param:ApplicationContext private val context: Context,
    val iptvRepository: IptvRepository,
    private val cacheDao: CacheDao,
) {
    /** A page that does not fit the catalogue it belongs to. */
    class InvalidPageException(message: String) : IOException(message)

    private val mutex = Mutex()

    /** The account is read when collection starts; the navigation tree is rebuilt per account. */
    val syncMetadata: Flow<VodSyncMetadataEntity?> =
        flow { emitAll(cacheDao.getSyncMetadataFlow(iptvRepository.cacheAccountKey)) }

    suspend fun hasInvalidGeneration(): Boolean =
        cacheDao.getSyncMetadata(iptvRepository.cacheAccountKey)?.syncStatus == "INVALID"

    /**
     * Returns true when the catalogue is current: synced now, or (without forceRefresh) synced
     * less than minimumAgeMs ago. An INVALID generation is discarded first when allowed, else the
     * call fails.
     */
    suspend fun syncVodCatalog(forceRefresh: Boolean, minimumAgeMs: Long, allowInvalidRestart: Boolean): Boolean =
        mutex.withLock {
            val account = iptvRepository.cacheAccountKey
            val current = cacheDao.getSyncMetadata(account)
            if (current?.syncStatus == "INVALID") {
                if (!allowInvalidRestart) return@withLock false
                cacheDao.discardInvalidGeneration(account)
            } else if (!forceRefresh && current != null && current.activeGeneration > 0 &&
                System.currentTimeMillis() - current.lastSyncTimestamp < minimumAgeMs
            ) {
                return@withLock true
            }
            runCatalogSync(forceRefresh)
        }

    internal suspend fun syncVodCatalogLocked(forceRefresh: Boolean): Boolean {
        val account = iptvRepository.cacheAccountKey
        val base = cacheDao.getSyncMetadata(account) ?: VodSyncMetadataEntity(account)
        val generation = maxOf(base.activeGeneration, base.pendingGeneration) + 1
        var metadata = base.copy(
            isSyncing = true, syncStatus = "SYNCING", currentSyncStage = DiagnosticStage.CATEGORIES.name,
            lastMoviePage = 1, lastSeriesPage = 1, isMoviesCompleted = false, isSeriesCompleted = false,
            pendingGeneration = generation,
        )
        cacheDao.upsertSyncMetadata(metadata)
        Diagnostics.record(DiagnosticEvent.SYNC_START)
        try {
            stage(DiagnosticStage.CATEGORIES)
            fetchVodCategories(forceRefresh)
            fetchSeriesCategories(forceRefresh)

            metadata = metadata.copy(currentSyncStage = DiagnosticStage.MOVIES.name)
            stage(DiagnosticStage.MOVIES)
            val firstMovies = iptvRepository.getMovies("*", 1) ?: throw IOException("Failed to fetch movie page 1")
            val currentMoviePage = 1
            for (batch in (1..pageCount(firstMovies)).chunked(PARALLEL_PAGES)) {
                fetchMoviePages(batch, currentMoviePage, firstMovies)
                    .sortedWith(MoviePageComparator()).forEach { (page, response) ->
                        metadata = metadata.copy(lastMoviePage = page, totalMovies = firstMovies.totalItems ?: 0)
                        cacheDao.commitMovieBatch(response.items.orEmpty().map { it.toEntity(account, generation) }, metadata)
                    }
            }
            metadata = metadata.copy(isMoviesCompleted = true, currentSyncStage = DiagnosticStage.SERIES.name)
            stage(DiagnosticStage.SERIES)
            val firstSeries = iptvRepository.getSeries("*", 1) ?: throw IOException("Failed to fetch series page 1")
            val currentSeriesPage = 1
            for (batch in (1..pageCount(firstSeries)).chunked(PARALLEL_PAGES)) {
                coroutineScope { fetchSeriesPages(batch, currentSeriesPage, firstSeries, this@VodSyncManager) }
                    .sortedWith(SeriesPageComparator()).forEach { (page, response) ->
                        metadata = metadata.copy(lastSeriesPage = page, totalSeries = firstSeries.totalItems ?: 0)
                        cacheDao.commitSeriesBatch(response.items.orEmpty().map { it.toEntity(account, generation) }, metadata)
                    }
            }
            stage(DiagnosticStage.DATABASE)
            cacheDao.activateGeneration(
                account, generation,
                metadata.copy(
                    isSyncing = false, syncStatus = "IDLE", currentSyncStage = DiagnosticStage.COMPLETE.name,
                    isSeriesCompleted = true, activeGeneration = generation, pendingGeneration = 0L,
                    lastSyncTimestamp = System.currentTimeMillis(),
                ),
            )
            Diagnostics.record(DiagnosticEvent.SYNC_END)
            return true
        } catch (error: CancellationException) {
            cacheDao.upsertSyncMetadata(metadata.copy(isSyncing = false, syncStatus = "IDLE"))
            Diagnostics.record(DiagnosticEvent.SYNC_CANCELLED)
            throw error
        } catch (error: Exception) {
            val status = if (error is InvalidPageException) "INVALID" else "ERROR"
            cacheDao.upsertSyncMetadata(metadata.copy(isSyncing = false, syncStatus = status))
            Diagnostics.record(DiagnosticEvent.SYNC_FAILED)
            return false
        }
    }

    private fun stage(stage: DiagnosticStage) = Diagnostics.record(DiagnosticEvent.SYNC_STAGE, stage = stage)

    private fun pageCount(first: XtreamCatalogPage<*>): Int {
        val size = first.maxPageItems?.takeIf { it > 0 } ?: return 1
        return maxOf(1, ((first.totalItems ?: 0) + size - 1) / size)
    }

    /** Each page must be the one asked for and hold exactly the rows its catalogue total gives it. */
    internal fun <T> validatePage(response: XtreamCatalogPage<T>, page: Int) {
        val items = response.items ?: throw InvalidPageException("Catalogue page $page has no rows")
        val size = response.maxPageItems ?: items.size
        val expected = ((response.totalItems ?: items.size) - (page - 1) * size).coerceIn(0, size)
        if ((response.currentPage != null && response.currentPage != page) || items.size != expected) {
            throw InvalidPageException("Catalogue page $page changed during the sync")
        }
    }

    companion object {
        private const val WORK_NAME = "vod_sync"
        private const val PERIODIC_WORK_NAME = "vod_sync_periodic"
        private const val PARALLEL_PAGES = 4

        private fun input(force: Boolean, minimumAgeMs: Long) = Data.Builder()
            .putBoolean("force_refresh", force)
            .putLong("minimum_age_ms", minimumAgeMs)
            .putBoolean("restart_invalid", true)
            .build()

        /**
         * interval is the refresh period in hours as stored in user_settings ("24"); anything
         * that is not a positive number turns the periodic sync off. A run skips the download
         * when the catalogue is younger than half the period.
         */
        fun schedulePeriodicSync(context: Context, interval: String) {
            val hours = interval.trim().toLongOrNull()?.takeIf { it > 0 }
            val workManager = WorkManager.getInstance(context)
            if (hours == null) {
                workManager.cancelUniqueWork(PERIODIC_WORK_NAME)
                return
            }
            val request = PeriodicWorkRequestBuilder<VodSyncWorker>(hours, TimeUnit.HOURS)
                .setInputData(input(false, TimeUnit.HOURS.toMillis(hours) / 2))
                .build()
            workManager.enqueueUniquePeriodicWork(PERIODIC_WORK_NAME, ExistingPeriodicWorkPolicy.UPDATE, request)
        }

        /**
         * forceRebuild downloads the catalogue whatever its age. showStatus is a request the user
         * is watching: it replaces a queued or running sync so its progress starts now, while a
         * background request keeps the one already there.
         */
        fun triggerImmediateSync(context: Context, forceRebuild: Boolean, showStatus: Boolean) {
            val request = OneTimeWorkRequestBuilder<VodSyncWorker>()
                .setInputData(input(forceRebuild, 0L))
                .build()
            WorkManager.getInstance(context).enqueueUniqueWork(
                WORK_NAME,
                if (showStatus) ExistingWorkPolicy.REPLACE else ExistingWorkPolicy.KEEP,
                request,
            )
        }

        fun cancelSync(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
            WorkManager.getInstance(context).cancelUniqueWork(PERIODIC_WORK_NAME)
        }
    }
}
