/*
 * Fetches one page of a category from the catalogue snapshot and maps each row to a Movie through
 * the API.
 */
package com.crystal.player.api

import com.crystal.player.model.ApiResult
import com.crystal.player.model.Movie
import com.crystal.player.model.XtreamCatalogPage

internal suspend fun XtreamCatalogSnapshot.moviePage(page: Int, category: String, api: XtreamApi): ApiResult<XtreamCatalogPage<Movie>> {
    val (rows, total) = this.page(page, pageSize = XtreamApi.PAGE_SIZE, category = category)
    val movies = rows.map { with(api) { it.movie() } }
    return ApiResult(XtreamCatalogPage(movies, total, XtreamApi.PAGE_SIZE, currentPage = page))
}
