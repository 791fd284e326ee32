/*
 * Wraps an entity-list flow so that collecting it pipes every upstream list through
 * CurrentEpgMapCollector into the caller's collector.
 */
package com.crystal.player.data

import com.crystal.player.data.local.EpgEntity
import com.crystal.player.model.EpgProgram
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps a flow of stored EPG entity lists into a flow of programs keyed by channel id.
 */
internal class CurrentEpgMapFlow(
    private val flow: Flow<List<EpgEntity>>
) : Flow<Map<String, EpgProgram>> {
    override suspend fun collect(collector: FlowCollector<Map<String, EpgProgram>>) {
        // Each call to collect subscribes to the upstream flow anew.
        flow.collect(CurrentEpgMapCollector(collector))
    }
}
