/*
 * Runs the Xtream VOD catalog sync as a WorkManager job and turns its outcome into a Result. It
 * checks three gates in order: diagnostics permission, completion of the legacy upgrade reset, and
 * an active login. Dependencies come from a Hilt entry point, after which the worker tries to run
 * in the foreground with a low-importance notification. The sync is then run with flags read from
 * inputData. A failed sync, or an unexpected exception, is retried on the first two attempts,
 * except that an invalid catalog generation fails at once.
 */
package com.crystal.player.data.sync

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import com.crystal.player.api.AuthManager
import com.crystal.player.data.LegacyUpgradeReset
import com.crystal.player.diagnostics.DiagnosticEvent
import com.crystal.player.diagnostics.DiagnosticMetric
import com.crystal.player.diagnostics.Diagnostics
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.CancellationException

/**
 * WorkManager Worker to synchronize the Xtream VOD catalog in the background.
 */
class VodSyncWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    companion object {
        private const val TAG = "VodSyncWorker"
    }

    override suspend fun doWork(): Result {
        // Returning success rather than failure keeps WorkManager from rescheduling, and nothing
        // is recorded when diagnostics block the run.
        if (!Diagnostics.mayRunCatalog()) return Result.success()
        Diagnostics.record(
            DiagnosticEvent.WORK_STARTED,
            metrics = mapOf(DiagnosticMetric.ATTEMPT to runAttemptCount.toLong()),
        )
        Log.d(TAG, "VodSyncWorker doWork started")
        try {
            if (!LegacyUpgradeReset.isComplete(applicationContext)) return Result.success()
            // The worker is built without injection, so its singletons are looked up through the
            // entry point declared below.
            val entryPoint = EntryPointAccessors.fromApplication(
                applicationContext,
                VodSyncWorkerEntryPoint::class.java
            )
            val authManager = entryPoint.authManager()
            
            // Only synchronize if the user is actively logged in
            if (!authManager.isLoggedIn) {
                return Result.success()
            }

            // Run in the foreground while the catalog syncs
            try {
                // If promotion to the foreground fails, a warning is logged and the sync still
                // runs as ordinary background work.
                setForeground(createForegroundInfo())
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that WorkManager can stop the job, and the generic
                // handler below does not swallow it.
                throw e
            } catch (e: Exception) {
                Log.w(TAG, "Could not set foreground info for VodSyncWorker: ${e.message}")
            }

            val vodSyncManager = entryPoint.vodSyncManager()
            // Missing input keys fall back to no forced refresh, a minimum age of 0 ms, and no
            // restart of an invalid catalog.
            val success = vodSyncManager.syncVodCatalog(
                forceRefresh = inputData.getBoolean("force_refresh", false),
                minimumAgeMs = inputData.getLong("minimum_age_ms", 0L),
                allowInvalidRestart = inputData.getBoolean("restart_invalid", false),
            )
            
            if (success) {
                Diagnostics.record(DiagnosticEvent.WORK_FINISHED)
                return Result.success()
            } else {
                Diagnostics.record(DiagnosticEvent.WORK_FAILED)
                // An invalid generation is treated as permanent, so the job fails without using
                // any retries.
                if (vodSyncManager.hasInvalidGeneration()) {
                    return Result.failure()
                }
                // runAttemptCount starts at 0, so attempts 0 and 1 retry and attempt 2 fails,
                // which allows at most three runs.
                return if (runAttemptCount < 2) Result.retry() else Result.failure()
            }

        } catch (e: CancellationException) {
            Log.w(TAG, "VodSyncWorker was cancelled")
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Error running VodSyncWorker", e)
            return if (runAttemptCount < 2) Result.retry() else Result.failure()
        }
    }

    /**
     * This is called on every run; creating a channel with an existing ID does not add a duplicate
     * channel.
     */
    private fun createForegroundInfo(): ForegroundInfo {
        val channelId = "vod_sync_channel"
        val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel(
            channelId,
            "VOD Catalog Synchronization",
            NotificationManager.IMPORTANCE_LOW
        )
        notificationManager.createNotificationChannel(channel)

        val notification = NotificationCompat.Builder(applicationContext, channelId)
            .setContentTitle("Crystal Xtream")
            .setContentText("Synchronizing VOD catalog...")
            .setSmallIcon(android.R.drawable.ic_popup_sync) // Using generic system icon
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()

        // From Android Q on, the data-sync foreground service type is passed along with the
        // notification.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(
                1001, // VodSyncWorker-specific notification ID
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        } else {
            ForegroundInfo(1001, notification)
        }
    }

    /**
     * This interface exposes the singleton-scoped VodSyncManager and AuthManager to code that Hilt
     * does not construct.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface VodSyncWorkerEntryPoint {
        fun vodSyncManager(): VodSyncManager
        fun authManager(): AuthManager
    }
}
