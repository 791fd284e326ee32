/*
 * Room row that caches one movie for an account, with sort columns that default to values derived
 * when the row is built.
 */
package com.crystal.player.data.local

import androidx.room.Entity

@Entity(tableName = "movies", primaryKeys = ["accountKey", "id"])
data class MovieEntity(
    val accountKey: String,
    val id: String,
    val title: String,
    val poster: String?,
    val description: String?,
    val streamUrl: String?,
    val categoryId: String?,
    val ratingImdb: String?,
    val year: String?,
    val added: String?,
    val syncGeneration: Long = 0L,
    val sortTitle: String = title.trim().lowercase(),
    val addedTimestamp: Long = CatalogSortKeys.addedTimestamp(added),
    val isFavorite: Int
)
