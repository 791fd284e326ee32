/*
 * Casts each upstream value to a list of strings and emits it as a set, dropping duplicate ids.
 */
package com.crystal.player.data

import kotlinx.coroutines.flow.FlowCollector

class VodFavoriteIdsCollector(
    private val downstream: FlowCollector<Set<String>>,
) : FlowCollector<Any?> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        // A value that is not a List throws here, and element types are not checked.
        val ids = value as List<String>
        downstream.emit(ids.toSet())
    }
}
