/*
 * Fans out one coroutine per requested series page in the caller's scope and waits for all of
 * them. Results come back in the same order as pagesToFetch. Every fetch shares the same
 * currentSeriesPage number and first response.
 */
package com.crystal.player.data.sync

import com.crystal.player.model.Series
import com.crystal.player.model.XtreamCatalogPage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun CoroutineScope.fetchSeriesPages(
    pagesToFetch: List<Int>,
    currentSeriesPage: Int,
    firstResponse: XtreamCatalogPage<Series>,
    manager: VodSyncManager,
): List<Pair<Int, XtreamCatalogPage<Series>>> {
    // awaitAll suspends until every page has loaded and keeps the input order; if any fetch
    // throws, that exception comes out of this call.
    return pagesToFetch.map { pageNumber ->
        async {
            manager.fetchSeriesPage(pageNumber, currentSeriesPage, firstResponse)
        }
    }.awaitAll()
}
