/*
 * Fetches several movie pages concurrently, one async per page number, and returns the pairs in
 * pagesToFetch order.
 */
package com.crystal.player.data.sync

import com.crystal.player.model.Movie
import com.crystal.player.model.XtreamCatalogPage
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun VodSyncManager.fetchMoviePages(
        pagesToFetch: List<Int>,
        currentMoviePage: Int,
        firstResponse: XtreamCatalogPage<Movie>,
    ): List<Pair<Int, XtreamCatalogPage<Movie>>> =
        coroutineScope {
            // awaitAll keeps list order; if any page throws, coroutineScope cancels the others and
            // rethrows.
            pagesToFetch.map { p -> async { fetchMoviePage(p, currentMoviePage, firstResponse) } }.awaitAll()
        }
