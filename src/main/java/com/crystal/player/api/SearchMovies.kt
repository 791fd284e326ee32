/*
 * Searches the snapshot for the query and maps every match to a Movie, returned as a single page.
 */
package com.crystal.player.api

import com.crystal.player.model.ApiResult
import com.crystal.player.model.Movie
import com.crystal.player.model.XtreamCatalogPage

internal suspend fun XtreamCatalogSnapshot.searchMovies(query: String, api: XtreamApi): ApiResult<XtreamCatalogPage<Movie>> =
    ApiResult(XtreamCatalogPage(search(query).map { with(api) { it.movie() } }))
