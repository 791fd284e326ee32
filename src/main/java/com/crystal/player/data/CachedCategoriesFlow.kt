/*
 * Presents a flow of CategoryEntity lists as a flow of Category lists. Each collect call collects
 * the upstream once through a new CachedCategoriesCollector.
 */
package com.crystal.player.data

import com.crystal.player.data.local.CategoryEntity
import com.crystal.player.model.Category
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CachedCategoriesFlow(
    private val upstream: Flow<List<CategoryEntity>>
) : Flow<List<Category>> {
        override suspend fun collect(collector: FlowCollector<List<Category>>) {
            upstream.collect(
                CachedCategoriesCollector(collector)
            )
        }
    }
