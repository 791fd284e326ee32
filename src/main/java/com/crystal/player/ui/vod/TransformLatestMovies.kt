/*
 * Emits paged movies from the repository for a filter-and-visibility pair, or nothing while
 * hidden.
 */
package com.crystal.player.ui.vod

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow

public suspend fun VodViewModel.transformLatestMovies(
    collector: FlowCollector<Any?>,
    it: Pair<VodViewModel.BrowseFilter, Boolean>,
) {
    val (filter, visible) = it
    // When the pair is not visible, pagedMovies is never called, so no query runs.
    if (visible) {
        collector.emitAll(repository.pagedMovies(filter.category, filter.search, filter.sort))
    } else {
        collector.emitAll(emptyFlow())
    }
}
