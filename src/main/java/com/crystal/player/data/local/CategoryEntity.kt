/*
 * Room row that caches one live, movie or series category for an account, in the provider's order.
 */
package com.crystal.player.data.local

import androidx.room.Entity

@Entity(tableName = "cached_categories", primaryKeys = ["accountKey", "id", "type"])
data class CategoryEntity(
    val accountKey: String,
    val id: String,
    val title: String,
    val type: String,
    val sortOrder: Int,
)
