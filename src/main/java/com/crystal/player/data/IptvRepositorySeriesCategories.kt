/*
 * Returns series categories, serving the stored ones when the cache is still valid and not empty,
 * otherwise fetching from the API, saving a non-empty result and falling back to any stored rows
 * if the fetch throws.
 */
package com.crystal.player.data

import android.util.Log
import com.crystal.player.data.local.CategoryEntity
import com.crystal.player.model.Category
import java.util.concurrent.CancellationException

internal suspend fun IptvRepository.loadSeriesCategories(forceRefresh: Boolean): List<Category> {
    if (!forceRefresh && isCacheValid("series_categories")) {
        val cached = cacheDao.getCategories(cacheAccountKey, "series")
        if (cached.isNotEmpty()) return cached.map { Category(it.id, it.title, null) }
    }

    return try {
        val response = api.getSeriesCategories()
        val fresh = response.data ?: emptyList()
        // An empty response is returned as is, and the stored categories stay untouched.
        if (fresh.isNotEmpty()) {
            val entities = fresh.mapIndexed { index, item ->
                CategoryEntity(cacheAccountKey, item.id, item.title, "series", index)
            }
            cacheDao.replaceCategories(cacheAccountKey, "series", entities, System.currentTimeMillis())
        }
        fresh
    } catch (e: Exception) {
        // Rethrown so that coroutine cancellation is not turned into the cache fallback.
        if (e is CancellationException) throw e
        Log.e("IptvRepository", "Failed to fetch series categories")
        // Fall back to whatever is cached, even if stale
        cacheDao.getCategories(cacheAccountKey, "series").map { Category(it.id, it.title, null) }
    }
}
