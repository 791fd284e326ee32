/*
 * Returns the live-TV categories, reading the cache when it is valid and no refresh is forced.
 * Otherwise it fetches from the API and stores the result for the current account. On a
 * non-cancellation failure it falls back to cached rows, however stale.
 */
package com.crystal.player.data

import android.util.Log

import com.crystal.player.data.local.CategoryEntity
import com.crystal.player.model.Category

import java.util.concurrent.CancellationException

internal suspend fun IptvRepository.loadLiveCategories(forceRefresh: Boolean): List<Category> {
  if (!forceRefresh && isCacheValid("live_categories")) {
    val cached = cacheDao.getCategories(cacheAccountKey, "live")
    if (cached.isNotEmpty()) return cached.map { Category(it.id, it.title, null) }
  }
  return try {
    val result = api.getLiveCategories().data ?: emptyList()
    // An empty response leaves the old cache untouched, and each entity stores its response
    // position as the index.
    if (result.isNotEmpty()) {
      val entities =
        result.mapIndexed { index, category ->
          CategoryEntity(
            cacheAccountKey,
            category.id,
            category.title,
            "live",
            index,
          )
        }
      cacheDao.replaceCategories(cacheAccountKey, "live", entities, System.currentTimeMillis())
    }
    result
  } catch (exception: Exception) {
    // Rethrown so that coroutine cancellation is not treated as a fetch failure.
    if (exception is CancellationException) throw exception
    Log.e("IptvRepository", "Failed to fetch live categories")
    cacheDao
      .getCategories(cacheAccountKey, "live")
      .map { Category(it.id, it.title, null) }
  }
}
