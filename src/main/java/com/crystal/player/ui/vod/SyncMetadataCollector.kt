/*
 * Mirrors stored sync metadata into the UI state and starts the first library sync. Each emission
 * may first bump the revision, then it overwrites the loading, syncing, status and error fields.
 * Last, it requests one non-forced sync if nothing has synced yet. A null value counts as
 * generation 0, status IDLE and no timestamp.
 */
package com.crystal.player.ui.vod

import com.crystal.player.data.local.VodSyncMetadataEntity
import com.crystal.player.data.sync.VodSyncManager
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class SyncMetadataCollector(
    private val viewModel: VodViewModel
) : FlowCollector<VodSyncMetadataEntity?> {
    override suspend fun emit(value: VodSyncMetadataEntity?) {
        val generation = value?.activeGeneration ?: 0L
        // Only a change of generation bumps the revision. A repeated generation, or null while the
        // last generation was 0, leaves it unchanged.
        if (viewModel.lastGeneration != generation) {
            viewModel.lastGeneration = generation
            viewModel.revision.value = viewModel.revision.value + 1L
        }

        // A timestamp of zero or less, or none at all, means the initial sync has not completed.
        val hasStamp = (value?.lastSyncTimestamp ?: 0L) > 0L
        viewModel._uiState.update {
            it.copy(
                isLoading = false,
                isCheckingCache = false,
                isSyncing = value?.isSyncing == true,
                isInitialSyncCompleted = hasStamp,
                lastSyncTimestamp = value?.lastSyncTimestamp ?: 0L,
                syncStatus = value?.syncStatus ?: "IDLE",
                currentSyncStage = value?.currentSyncStage,
                error =
                    when (value?.syncStatus) {
                        "ERROR" -> "Library update failed"
                        "INVALID" -> "Library changed during download. Restart the update."
                        else -> null
                    }
            )
        }

        // Ask for the first sync only once, and not after an invalidated download
        val invalidFreshCache = value?.syncStatus == "INVALID"
        if (!hasStamp && !viewModel.requestedInitialSync && !invalidFreshCache) {
            viewModel.requestedInitialSync = true
            VodSyncManager.triggerImmediateSync(viewModel.context, forceRebuild = false, showStatus = false)
        }
    }
}
