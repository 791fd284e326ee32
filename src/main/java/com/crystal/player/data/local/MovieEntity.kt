/*
 * Room row that caches one movie for an account, with sort columns that default to values derived
 * when the row is built.
 */
package com.crystal.player.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

@Entity(
    tableName = "cached_movies",
    primaryKeys = ["accountKey", "id", "syncGeneration"],
    indices = [Index("accountKey", "syncGeneration", "categoryId", "sortTitle"), Index("accountKey", "syncGeneration", "sortTitle"), Index("accountKey", "syncGeneration", "addedTimestamp")]
)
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
    @ColumnInfo(defaultValue = "") val sortTitle: String = title.trim().lowercase(),
    @ColumnInfo(defaultValue = "'-9223372036854775808'") val addedTimestamp: Long = CatalogSortKeys.addedTimestamp(added),
    val isFavorite: Int
)
