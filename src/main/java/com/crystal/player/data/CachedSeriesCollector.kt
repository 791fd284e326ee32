/*
 * Converts each emitted list of SeriesEntity rows into Series through the repository's
 * mapCachedSeries and forwards it to the wrapped collector, keeping order and list size.
 */
package com.crystal.player.data

import com.crystal.player.data.local.SeriesEntity
import com.crystal.player.model.Series
import kotlinx.coroutines.flow.FlowCollector

internal class CachedSeriesCollector(
    private val collector: FlowCollector<List<Series>>,
    private val repository: IptvRepository
) : FlowCollector<List<SeriesEntity>> {
        override suspend fun emit(value: List<SeriesEntity>) {
            collector.emit(value.map { repository.mapCachedSeries(it) })
        }
    }
