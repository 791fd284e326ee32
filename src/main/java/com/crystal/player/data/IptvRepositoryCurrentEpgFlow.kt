/*
 * Streams the programmes the EPG DAO reports as airing at a given time for the current account,
 * forwarding every emission to the collector.
 */
package com.crystal.player.data

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

suspend fun IptvRepository.transformCurrentEpg(collector: FlowCollector<Any?>, time: Any?) {
    val timeLong = (time as Number).toLong()
    // Only the programmes airing at the given time
    collector.emitAll(epgDao.getCurrentPrograms(cacheAccountKey, timeLong))
}
