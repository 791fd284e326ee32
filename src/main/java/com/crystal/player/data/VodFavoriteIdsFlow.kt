/*
 * Turns an untyped upstream flow into a flow of id sets by wrapping each downstream collector in
 * VodFavoriteIdsCollector.
 */
package com.crystal.player.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class VodFavoriteIdsFlow(
    private val upstream: Flow<*>,
) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        upstream.collect(VodFavoriteIdsCollector(collector))
    }
}
