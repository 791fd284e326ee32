/*
 * Fetches series categories from iptvRepository, passing the forceRefresh flag straight through.
 */
package com.crystal.player.data.sync

import com.crystal.player.model.Category

internal suspend fun VodSyncManager.fetchSeriesCategories(forceRefresh: Boolean): List<Category> =
        iptvRepository.getSeriesCategories(forceRefresh)
