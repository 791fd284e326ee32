/*
 * Emits paged series from the repository for a filter-and-visibility pair, or nothing while
 * hidden.
 */
package com.crystal.player.ui.vod

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow

public suspend fun VodViewModel.transformLatestSeries(
    collector: FlowCollector<Any?>,
    it: Pair<VodViewModel.BrowseFilter, Boolean>,
) {
    val (filter, visible) = it
    // When the pair is not visible, pagedSeries is never called, so no query runs.
    if (visible) {
        collector.emitAll(repository.pagedSeries(filter.category, filter.search, filter.sort))
    } else {
        collector.emitAll(emptyFlow())
    }
}
