/*
 * Maps Movie and Series models to their Room entities, stamping each with an account key and a
 * sync generation.
 */
package com.crystal.player.data.local

import com.crystal.player.model.Movie
import com.crystal.player.model.Series

/**
 * categoryId takes effectiveCategoryId, and the Boolean isFavorite becomes 1 or 0; sortTitle and
 * addedTimestamp are not passed, so entity defaults fill them.
 */
fun Movie.toEntity(account: String, generation: Long): MovieEntity = MovieEntity(
    accountKey = account,
    id = id,
    title = title,
    poster = poster,
    description = description,
    streamUrl = streamUrl,
    categoryId = effectiveCategoryId,
    ratingImdb = ratingImdb,
    year = year,
    added = added,
    syncGeneration = generation,
    isFavorite = if (isFavorite) 1 else 0
)

/**
 * Same mapping as for movies but with no streamUrl field.
 */
fun Series.toEntity(account: String, generation: Long): SeriesEntity = SeriesEntity(
    accountKey = account,
    id = id,
    title = title,
    poster = poster,
    description = description,
    categoryId = effectiveCategoryId,
    ratingImdb = ratingImdb,
    year = year,
    added = added,
    syncGeneration = generation,
    isFavorite = if (isFavorite) 1 else 0
)
