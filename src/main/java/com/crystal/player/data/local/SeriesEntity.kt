/*
 * Stores series rows per account and sync generation in Room, with indices that match
 * title-sorted, category-filtered and newest-added listings.
 */
package com.crystal.player.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import java.util.Locale

@Entity(
    tableName = "cached_series",
    primaryKeys = ["accountKey", "id", "syncGeneration"],
    indices = [Index("accountKey", "syncGeneration", "categoryId", "sortTitle"), Index("accountKey", "syncGeneration", "sortTitle"), Index("accountKey", "syncGeneration", "addedTimestamp")]
)
/**
 * sortTitle and addedTimestamp are derived from title and added unless passed; e.g. title "  Dark
 * " yields sortTitle "dark".
 */
data class SeriesEntity(val accountKey: String, val id: String, val title: String, val poster: String?, val description: String?, val categoryId: String?, val ratingImdb: String?, val year: String?, val added: String?, val syncGeneration: Long = 0L, @ColumnInfo(defaultValue = "") val sortTitle: String = title.trim().lowercase(Locale.ROOT), @ColumnInfo(defaultValue = "'-9223372036854775808'") val addedTimestamp: Long = CatalogSortKeys.addedTimestamp(added), val isFavorite: Int)
