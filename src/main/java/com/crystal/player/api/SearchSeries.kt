/*
 * Searches the snapshot for the query and maps every match to a Series, returned as a single page.
 */
package com.crystal.player.api

import com.crystal.player.model.ApiResult
import com.crystal.player.model.Series
import com.crystal.player.model.XtreamCatalogPage

internal suspend fun XtreamCatalogSnapshot.searchSeries(query: String, api: XtreamApi): ApiResult<XtreamCatalogPage<Series>> =
    ApiResult(XtreamCatalogPage(search(query).map { with(api) { it.series() } }))
