/*
 * Stores series rows per account in Room, with indices that match favorite, title-sorted,
 * category-filtered and newest-added listings.
 */
package com.crystal.player.data.local

import androidx.room.Entity
import androidx.room.Index
import java.util.Locale

@Entity(
    tableName = "series",
    primaryKeys = ["accountKey", "id"],
    indices = [Index("accountKey", "isFavorite"), Index("accountKey", "sortTitle"), Index("accountKey", "categoryId", "sortTitle"), Index("accountKey", "addedTimestamp")]
)
/**
 * sortTitle and addedTimestamp are derived from title and added unless passed; e.g. title "  Dark
 * " yields sortTitle "dark".
 */
data class SeriesEntity(val accountKey: String, val id: String, val title: String, val poster: String?, val description: String?, val categoryId: String?, val ratingImdb: String?, val year: String?, val added: String?, val syncGeneration: Long = 0L, val sortTitle: String = title.trim().lowercase(Locale.ROOT), val addedTimestamp: Long = CatalogSortKeys.addedTimestamp(added), val isFavorite: Int)
