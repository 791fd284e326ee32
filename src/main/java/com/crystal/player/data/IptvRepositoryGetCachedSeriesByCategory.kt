/*
 * Reads the current account's cached series, using either the full list or a category query
 * depending on the filter, and maps each cache entity to a Series model.
 */
package com.crystal.player.data

import com.crystal.player.model.Series

/**
 * Get cached series filtered by category.
 * A null, "*" or "all" category returns every cached series.
 */
suspend fun IptvRepository.loadCachedSeriesByCategory(categoryId: String?): List<Series> {
    val catFilter = categoryId ?: "*"
    val seriesEntities = if (catFilter == "*" || catFilter == "all") {
        cacheDao.getSeries(cacheAccountKey)
    } else {
        cacheDao.getSeriesByCategory(cacheAccountKey, catFilter)
    }
    
    return seriesEntities.map { e -> mapCachedSeries(e) }
}
