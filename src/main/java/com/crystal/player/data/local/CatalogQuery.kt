/*
 * The paged movie or series catalogue of one account: the rows of its active sync generation,
 * filtered by category (or the Favourites and Continue Watching shelves) and title search and
 * ordered by the chosen sort. count() and page() build
 * the two raw queries that CacheDao runs in one transaction.
 */
package com.crystal.player.data.local

import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery
import com.crystal.player.model.VodSort

data class CatalogPage<T>(val total: Int, val rows: List<T>)

data class CatalogQuery(
    val accountKey: String,
    val isSeries: Boolean,
    val category: String?,
    val search: String,
    val sort: VodSort,
) {
    private val table = if (isSeries) "cached_series" else "cached_movies"

    private val where: String
    private val args: List<Any>

    init {
        val clauses = mutableListOf(
            "accountKey = ?",
            "syncGeneration = COALESCE((SELECT activeGeneration FROM vod_sync_metadata WHERE accountKey = ?), 0)",
        )
        val values = mutableListOf<Any>(accountKey, accountKey)
        when (category) {
            null -> Unit
            // The Favourites and Continue Watching shelves (see ui/vod/CategoryStateCollector).
            FAVOURITES -> {
                clauses += "id IN (SELECT id FROM vod_favorites WHERE accountKey = ? AND type = ?)"
                values += accountKey
                values += if (isSeries) "series" else "movie"
            }
            CONTINUE_WATCHING -> {
                clauses += if (isSeries) {
                    "id IN (SELECT parentSeriesId FROM watch_progress WHERE accountKey = ? AND parentSeriesId IS NOT NULL)"
                } else {
                    "id IN (SELECT id FROM watch_progress WHERE accountKey = ? AND isMovie = 1)"
                }
                values += accountKey
            }
            else -> {
                clauses += "categoryId = ?"
                values += category
            }
        }
        val text = search.trim()
        if (text.isNotEmpty()) {
            clauses += "title LIKE ? ESCAPE '\\'"
            values += "%" + text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%"
        }
        where = clauses.joinToString(" AND ")
        args = values
    }

    private val orderBy = when (sort) {
        VodSort.DEFAULT -> "rowid"
        VodSort.AZ -> "sortTitle ASC, id"
        VodSort.ZA -> "sortTitle DESC, id"
        VodSort.NEWEST -> "addedTimestamp DESC, sortTitle ASC, id"
    }

    companion object {
        const val FAVOURITES = "-1"
        const val CONTINUE_WATCHING = "-2"
    }

    fun count(): SupportSQLiteQuery = SimpleSQLiteQuery("SELECT COUNT(*) FROM $table WHERE $where", args.toTypedArray())

    fun page(offset: Int, size: Int): SupportSQLiteQuery =
        SimpleSQLiteQuery("SELECT * FROM $table WHERE $where ORDER BY $orderBy LIMIT ? OFFSET ?", (args + size + offset).toTypedArray())
}

object CatalogSortKeys {
    /** Xtream sends the added time as epoch seconds in text; anything else sorts last. */
    fun addedTimestamp(raw: String?): Long = raw?.trim()?.toLongOrNull() ?: Long.MIN_VALUE
}
