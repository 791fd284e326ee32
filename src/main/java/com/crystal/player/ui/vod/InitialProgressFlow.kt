/*
 * Exposes a UI state flow as a flow of InitialProgressState. Each collection collects the source
 * once through an InitialProgressMapper.
 */
package com.crystal.player.ui.vod

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class InitialProgressFlow(
    private val source: Flow<VodUiState>
) : Flow<VodViewModel.InitialProgressState> {
    override suspend fun collect(collector: FlowCollector<VodViewModel.InitialProgressState>) {
        source.collect(InitialProgressMapper(collector))
    }
}
