/*
 * Searches movies through the API, marks each result with the account's cached favorite status and
 * normalizes both screenshot URLs. A response without data returns null. So does any failure other
 * than cancellation, which is also logged.
 */
package com.crystal.player.data

import android.util.Log
import java.util.concurrent.CancellationException

internal class MovieSearch(
    private val repository: IptvRepository,
    private val query: String,
) {
    suspend operator fun invoke() = try {
        Log.d("IptvRepository", "Searching movies for '$query'...")
        val data = repository.api.searchMovies(query).data
        // The favorite ids become a set so that each contains check does not scan a list.
        val favoriteIds = repository.cacheDao.getFavoriteMovieIds(repository.cacheAccountKey).toSet()
        data?.let { result ->
            result.copy(items = result.items?.map { movie ->
                movie.copy(
                    screenshotUri = repository.normalizeLogoUrl(movie.screenshotUri),
                    screenshot = repository.normalizeLogoUrl(movie.screenshot),
                    isFavorite = favoriteIds.contains(movie.id)
                )
            })
        }
    } catch (e: Exception) {
        // Cancellation is rethrown so the coroutine still stops instead of returning null.
        if (e is CancellationException) throw e
        Log.e("IptvRepository", "Failed to search movies for '$query'")
        null
    }
}
