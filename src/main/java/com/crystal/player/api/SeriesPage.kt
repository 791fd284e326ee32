/*
 * Fetches one page of a category from the catalogue snapshot and maps each row to a Series through
 * the API.
 */
package com.crystal.player.api

import com.crystal.player.model.ApiResult
import com.crystal.player.model.Series
import com.crystal.player.model.XtreamCatalogPage

internal suspend fun XtreamCatalogSnapshot.seriesPage(page: Int, category: String, api: XtreamApi): ApiResult<XtreamCatalogPage<Series>> {
    val (rows, total) = this.page(page, pageSize = XtreamApi.PAGE_SIZE, category = category)
    val series = rows.map { with(api) { it.series() } }
    return ApiResult(XtreamCatalogPage(series, total, XtreamApi.PAGE_SIZE, currentPage = page))
}
