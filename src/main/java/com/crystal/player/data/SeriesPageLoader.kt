/*
 * Loads one page of cached series for a fixed query and maps each row through the repository.
 */
package com.crystal.player.data

import com.crystal.player.data.local.CatalogPage
import com.crystal.player.data.local.CatalogQuery
import com.crystal.player.model.Series

internal class SeriesPageLoader(
    private val repository: IptvRepository,
    private val query: CatalogQuery,
) {
    suspend operator fun invoke(offset: Int, size: Int): CatalogPage<Series> {
        val result = repository.cacheDao.seriesPage(query, offset, size)
        // The total comes from the DAO result, not from the number of rows in this page.
        return CatalogPage(result.total, result.rows.map { repository.mapCachedSeries(it) })
    }
}
