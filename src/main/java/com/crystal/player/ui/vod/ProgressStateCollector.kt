/*
 * Applies personal updates by indexing watch progress by its ID into the UI state, then bumps the
 * revision counter.
 */
package com.crystal.player.ui.vod

import com.crystal.player.data.local.WatchProgressEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class ProgressStateCollector(
    private val viewModel: VodViewModel
) : FlowCollector<VodViewModel.PersonalUpdate> {
    override suspend fun emit(value: VodViewModel.PersonalUpdate) {
        // An update whose active flag is false changes neither the state nor the revision.
        if (!value.active) return
        viewModel._uiState.update {
            it.copy(
                watchProgress = value.progress.associateBy(WatchProgressEntity::id)
            )
        }
        viewModel.revision.value = viewModel.revision.value + 1L
    }
}
