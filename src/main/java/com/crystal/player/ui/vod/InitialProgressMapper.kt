/*
 * Adapts a collector of InitialProgressState into a collector of VodUiState. It reduces each UI
 * state to its completion, cache-check, status and stage fields before passing it on.
 */
package com.crystal.player.ui.vod

import kotlinx.coroutines.flow.FlowCollector

internal class InitialProgressMapper(
    private val collector: FlowCollector<VodViewModel.InitialProgressState>
) : FlowCollector<VodUiState> {
    override suspend fun emit(value: VodUiState) {
        collector.emit(
            VodViewModel.InitialProgressState(
                complete = value.isInitialSyncCompleted,
                checking = value.isCheckingCache,
                status = value.syncStatus,
                stage = value.currentSyncStage
            )
        )
    }
}
