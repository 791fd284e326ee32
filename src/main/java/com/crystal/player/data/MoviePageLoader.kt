/*
 * Loads one page of cached movies for a fixed query and maps each row through the repository.
 */
package com.crystal.player.data

import com.crystal.player.data.local.CatalogPage
import com.crystal.player.data.local.CatalogQuery
import com.crystal.player.model.Movie

internal class MoviePageLoader(
    private val repository: IptvRepository,
    private val query: CatalogQuery,
) {
    suspend operator fun invoke(offset: Int, size: Int): CatalogPage<Movie> {
        val result = repository.cacheDao.moviePage(query, offset, size)
        // The total comes from the DAO result, not from the number of rows in this page.
        return CatalogPage(result.total, result.rows.map { repository.mapCachedMovie(it) })
    }
}
