/*
 * Turns an untyped upstream flow into a flow of series lists by wrapping each collector in
 * CachedSeriesCollector, together with the repository.
 */
package com.crystal.player.data

import com.crystal.player.data.local.SeriesEntity
import com.crystal.player.model.Series
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CachedSeriesFlow(
    private val upstream: Flow<List<SeriesEntity>>,
    private val repository: IptvRepository,
) : Flow<List<Series>> {
    override suspend fun collect(collector: FlowCollector<List<Series>>) {
        upstream.collect(CachedSeriesCollector(collector, repository))
    }
}
