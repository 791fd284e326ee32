/*
 * Loads VOD categories, serving cached rows while the "vod_categories" cache entry is valid and
 * forceRefresh is false, otherwise fetching from the api. Fetched lists are stored under the
 * current account key with each item's list position, and the cache also serves as the fallback
 * when the fetch throws.
 */
package com.crystal.player.data

import android.util.Log
import com.crystal.player.data.local.CategoryEntity
import com.crystal.player.model.Category
import java.util.concurrent.CancellationException

internal suspend fun IptvRepository.loadVodCategories(forceRefresh: Boolean): List<Category> {
        // Check cache validity first
        if (!forceRefresh && isCacheValid("vod_categories")) {
            val cached = cacheDao.getCategories(cacheAccountKey, "vod")
            // An empty cached list falls through to the network instead of being returned.
            if (cached.isNotEmpty()) {
                return cached.map { 
                    Category(
                        id = it.id,
                        title = it.title
                    )
                }
            }
        }
        
        return try {
            val categories = api.getVodCategories().data ?: emptyList()
            // Only a non-empty response replaces the cache, so an empty result is returned while
            // the stored rows stay as they were.
            if (categories.isNotEmpty()) {
                // Cache results
                cacheDao.replaceCategories(
                    cacheAccountKey,
                    "vod",
                    categories.mapIndexed { index, category ->
                        CategoryEntity(cacheAccountKey, category.id, category.title, "vod", index)
                    },
                    System.currentTimeMillis()
                )
            }
            categories
        } catch (e: Exception) {
            // Rethrowing stops coroutine cancellation from being treated as a fetch failure.
            if (e is CancellationException) throw e
            Log.e("IptvRepository", "Failed to fetch VOD categories")
            // This may return an empty list if nothing was cached for this account.
            val cached = cacheDao.getCategories(cacheAccountKey, "vod")
            cached.map { Category(it.id, it.title) }
        }
    }
