/*
 * Lets a collector of Category lists receive lists of CategoryEntity rows by converting each row
 * to a Category, keeping only its id and title, before forwarding the whole list.
 */
package com.crystal.player.data

import com.crystal.player.data.local.CategoryEntity
import com.crystal.player.model.Category
import kotlinx.coroutines.flow.FlowCollector

internal class CachedCategoriesCollector(
    private val collector: FlowCollector<List<Category>>
) : FlowCollector<List<CategoryEntity>> {
        override suspend fun emit(value: List<CategoryEntity>) {
            collector.emit(
                value.map {
                    Category(
                        id = it.id,
                        title = it.title
                    )
                }
            )
        }
    }
