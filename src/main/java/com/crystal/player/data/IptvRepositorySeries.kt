/*
 * Fetches one page of the series catalog with up to three attempts, waiting 1 s and then 2 s
 * before retries. It normalizes screenshot URLs and marks items whose id is among the account's
 * favorite series. It returns null once all attempts fail.
 */
package com.crystal.player.data

import android.util.Log
import com.crystal.player.model.Series
import com.crystal.player.model.XtreamCatalogPage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

/**
 * Cancellation is rethrown rather than retried, and a null sortby falls back to "added".
 */
suspend fun IptvRepository.loadSeriesPage(page: Int, category: String, sortby: String?): XtreamCatalogPage<Series>? {
    repeat(3) { attempt ->
        try {
            if (attempt > 0) {
                Log.w("IptvRepository", "Retrying getSeries page $page (attempt ${attempt + 1}/3)...")
                delay(1000L * attempt)
            } else Log.d("IptvRepository", "Fetching series page $page (category=$category, sortby=$sortby)...")
            val response = api.getSeries(category, page, sortby ?: "added")
            val favoriteIds = cacheDao.getFavoriteSeriesIds(cacheAccountKey).toSet()
            return response.data?.copy(
                items = response.data.items?.map {
                    it.copy(
                        screenshotUri = normalizeLogoUrl(it.screenshotUri),
                        screenshot = normalizeLogoUrl(it.screenshot),
                        isFavorite = it.id in favoriteIds,
                    )
                },
            )
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: Exception) {
            Log.e("IptvRepository", "Error fetching series page $page (attempt ${attempt + 1}/3): ${e.javaClass.simpleName}")
        }
    }
    Log.e("IptvRepository", "Failed to fetch series page $page after 3 attempts")
    return null
}
