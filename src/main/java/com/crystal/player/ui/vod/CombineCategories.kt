/*
 * Pairs the movie and series category lists as they are, movies first, with no filtering.
 */
package com.crystal.player.ui.vod

import com.crystal.player.model.Category

internal suspend fun combineCategories(
    movieCategories: List<Category>,
    seriesCategories: List<Category>
): Pair<List<Category>, List<Category>> = movieCategories to seriesCategories
