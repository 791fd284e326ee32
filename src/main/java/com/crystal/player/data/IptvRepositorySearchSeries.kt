/*
 * Searches series through the API, rewrites each result's screenshot URLs with normalizeLogoUrl
 * and marks items whose id is among the account's cached favourite series ids; any failure other
 * than cancellation is logged and gives null.
 */
package com.crystal.player.data

import android.util.Log
import com.crystal.player.model.Series
import com.crystal.player.model.XtreamCatalogPage
import java.util.concurrent.CancellationException

internal suspend fun IptvRepository.searchSeriesPage(query: String): XtreamCatalogPage<Series>? =
    try {
        Log.d("IptvRepository", "Searching series for '$query'...")
        val page = api.searchSeries(query).data
        val favoriteValues = cacheDao.getFavoriteSeriesIds(cacheAccountKey).toSet()
        page?.copy(
            items = page.items?.map {
                it.copy(
                    screenshotUri = normalizeLogoUrl(it.screenshotUri),
                    screenshot = normalizeLogoUrl(it.screenshot),
                    isFavorite = favoriteValues.contains(it.id),
                )
            },
        )
    } catch (cause: Exception) {
        // Cancellation is rethrown so coroutine cancellation still propagates rather than turning
        // into a null result.
        if (cause is CancellationException) throw cause
        Log.e("IptvRepository", "Failed to search series for '$query'")
        null
    }
