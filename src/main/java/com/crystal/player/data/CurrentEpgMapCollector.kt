/*
 * Adapts a downstream collector of channel-keyed program maps so it can collect lists of stored
 * EPG entities, turning each list into one map per emission.
 */
package com.crystal.player.data

import com.crystal.player.data.local.EpgEntity
import com.crystal.player.model.EpgProgram
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each [EpgEntity] in the incoming DB list to an [EpgProgram] and
 * forwards the entire batch to [collector] as a single [Map].
 */
internal class CurrentEpgMapCollector(
    private val collector: FlowCollector<Map<String, EpgProgram>>
) : FlowCollector<List<EpgEntity>> {
    override suspend fun emit(value: List<EpgEntity>) {
        // Keys by channelId, so when two entities share a channel the later one in the list wins;
        // an empty list yields an empty map.
        val map = value.associate { entity ->
            entity.channelId to EpgProgram(
                id = entity.id,
                title = entity.title,
                description = entity.description,
                startTimestamp = entity.startTimestamp,
                stopTimestamp = entity.stopTimestamp,
            )
        }
        collector.emit(map)
    }
}
