/*
 * Fetches one page of the movie catalog in up to three attempts, waiting 0, 1 and then 2 seconds
 * before each, and returns null if all of them fail. Screenshot URLs in returned movies pass
 * through normalizeLogoUrl. A movie is flagged as a favorite when its id is among the account's
 * cached favorite ids.
 */
package com.crystal.player.data

import android.util.Log

import com.crystal.player.model.Movie
import com.crystal.player.model.XtreamCatalogPage

internal suspend fun IptvRepository.loadMoviesPage(
  page: Int,
  category: String,
  sortby: String?,
): XtreamCatalogPage<Movie>? {
  // Retry up to 3 times, waiting a little longer before each retry.
  var lastException: Exception? = null
  repeat(3) { attempt ->
    try {
      if (attempt > 0) {
        Log.w("IptvRepository", "Retrying getMovies page $page (attempt ${attempt + 1}/3)...")
        kotlinx.coroutines.delay(1000L * attempt)
      } else {
        Log.d("IptvRepository", "Fetching movies page $page (category=$category, sortby=$sortby)...")
      }
      val response = api.getMovies(category, page, sortby ?: "added")
      val catalog = response.data
      val favoriteIds = cacheDao.getFavoriteMovieIds(cacheAccountKey).toSet()
      // This return leaves the whole function, so the first success ends the retries, and missing
      // data is returned as null without another attempt.
      return catalog?.copy(
        items = catalog.items?.map { movie ->
          movie.copy(
            screenshotUri = normalizeLogoUrl(movie.screenshotUri),
            screenshot = normalizeLogoUrl(movie.screenshot),
            isFavorite = movie.id in favoriteIds,
          )
        },
      )
    } catch (e: kotlinx.coroutines.CancellationException) {
      throw e
    } catch (exception: Exception) {
      lastException = exception
      Log.e("IptvRepository", "Error fetching movies page $page (attempt ${attempt + 1}/3): ${exception.javaClass.simpleName}")
    }
  }
  Log.e("IptvRepository", "Failed to fetch movies page $page after 3 attempts")
  return null
}
