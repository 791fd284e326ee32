/*
 * Re-checks initial sync progress while it is still pending. It reports a possible stall, waits
 * for a timeout, then asks the view model to check the current UI state again.
 */
package com.crystal.player.ui.vod

import android.os.SystemClock
import kotlinx.coroutines.delay

internal class InitialProgressWatcher(
    private val viewModel: VodViewModel
) {
    suspend fun check(progress: VodViewModel.InitialProgressState) {
        val activeStatus = (progress.status == "IDLE" || progress.status == "SYNCING")
        // Pending means not complete and either checking the cache or in status IDLE or SYNCING.
        // Any other state does nothing.
        if (!progress.complete && (progress.checking || activeStatus)) {
            viewModel.initialProgress.stalled(
                now = SystemClock.elapsedRealtime(),
                complete = progress.complete,
                checkingCache = progress.checking,
                status = progress.status,
                stage = progress.stage
            )
            val wait =
                viewModel.initialProgress.waitTimeoutMs(
                    progress.checking,
                    progress.status
                )
            delay(wait)
            // Reads the UI state again after the delay, so the next check sees fresh values rather
            // than the old progress.
            viewModel.monitorInitialProgress(viewModel._uiState.value)
        }
    }
}
