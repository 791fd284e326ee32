/*
 * Paging 3 source over a catalogue that answers with its total and one page of rows for a limit
 * and an offset, so placeholders and jumps know how many items lie before and after each page.
 */
package com.crystal.player.data.local

import androidx.paging.PagingSource
import androidx.paging.PagingState

class CatalogPagingSource<T : Any>(
    private val fetch: suspend (limit: Int, offset: Int) -> CatalogPage<T>,
) : PagingSource<Int, T>() {
    override val jumpingSupported: Boolean get() = true

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> {
        val key = params.key ?: 0
        val offset = if (params is LoadParams.Prepend) maxOf(0, key - params.loadSize) else key
        val limit = if (params is LoadParams.Prepend) key - offset else params.loadSize
        var page = fetch(limit, offset)
        var start = offset
        // A refresh anchored past the end (the catalogue shrank) loads the last page instead.
        if (page.rows.isEmpty() && start > 0 && page.total > 0 && params is LoadParams.Refresh) {
            start = maxOf(0, page.total - limit)
            page = fetch(limit, start)
        }
        val end = start + page.rows.size
        return LoadResult.Page(
            data = page.rows,
            prevKey = if (start > 0) start else null,
            nextKey = if (end < page.total) end else null,
            itemsBefore = start,
            itemsAfter = maxOf(0, page.total - end),
        )
    }

    override fun getRefreshKey(state: PagingState<Int, T>): Int? =
        state.anchorPosition?.let { maxOf(0, it - state.config.initialLoadSize / 2) }
}
