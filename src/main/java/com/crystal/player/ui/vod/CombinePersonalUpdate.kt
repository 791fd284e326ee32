/*
 * Bundles favourite movie IDs, favourite series IDs, in-progress items and the changed flag into
 * one PersonalUpdate, in that order.
 */
package com.crystal.player.ui.vod

import com.crystal.player.data.local.WatchProgressEntity

internal suspend fun combinePersonalUpdate(
    favoriteIds: Set<String>,
    favoriteSeriesIds: Set<String>,
    inProgressItems: List<WatchProgressEntity>,
    changed: Boolean
): VodViewModel.PersonalUpdate =
    VodViewModel.PersonalUpdate(favoriteIds, favoriteSeriesIds, inProgressItems, changed)
