/*
 * Returns VOD categories from iptvRepository, forwarding the forceRefresh flag unchanged.
 */
package com.crystal.player.data.sync

import com.crystal.player.model.Category

internal suspend fun VodSyncManager.fetchVodCategories(forceRefresh: Boolean): List<Category> =
        iptvRepository.getVodCategories(forceRefresh)
