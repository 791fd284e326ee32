/*
 * Resolves one movie catalog page as a (page number, page) pair, reusing an already fetched
 * response instead of requesting it again.
 */
package com.crystal.player.data.sync

import com.crystal.player.model.Movie
import com.crystal.player.model.XtreamCatalogPage
import java.io.IOException

internal suspend fun VodSyncManager.fetchMoviePage(
            p: Int,
            currentMoviePage: Int,
            firstResponse: XtreamCatalogPage<Movie>,
        ): Pair<Int, XtreamCatalogPage<Movie>> {
            // The page already held in firstResponse is validated and returned without another
            // repository call.
            if (p == currentMoviePage) {
                validatePage(firstResponse, p)
                return p to firstResponse
            }
            // A null result becomes an IOException carrying the page number.
            val response =
                iptvRepository.getMovies("*", p)
                    ?: throw IOException("Failed to fetch movie page $p")
            validatePage(response, p)
            return p to response
        }
