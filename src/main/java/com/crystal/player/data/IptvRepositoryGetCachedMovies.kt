/*
 * Reads cached movies for the account, either all of them or one category, and maps each row
 * through mapCachedMovie.
 */
package com.crystal.player.data

import com.crystal.player.model.Movie

suspend fun IptvRepository.loadCachedMoviesByCategory(categoryId: String?): List<Movie> {
    val cat = categoryId ?: "*"
    // Unlike channels, "0" is queried here as a category id.
    val entities = when (cat) {
        "*", "all" -> cacheDao.getMovies(cacheAccountKey)
        else -> cacheDao.getMoviesByCategory(cacheAccountKey, cat)
    }
    return entities.map { mapCachedMovie(it) }
}
