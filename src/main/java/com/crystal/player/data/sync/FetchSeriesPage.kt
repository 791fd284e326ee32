/*
 * Resolves one series catalog page as a (page number, page) pair, reusing firstResponse when the
 * page matches.
 */
package com.crystal.player.data.sync

import com.crystal.player.model.Series
import com.crystal.player.model.XtreamCatalogPage
import java.io.IOException

internal suspend fun VodSyncManager.fetchSeriesPage(
            p: Int,
            currentSeriesPage: Int,
            firstResponse: XtreamCatalogPage<Series>,
        ): Pair<Int, XtreamCatalogPage<Series>> {
            // The page already held in firstResponse is validated and returned without another
            // repository call.
            if (p == currentSeriesPage) {
                validatePage(firstResponse, p)
                return p to firstResponse
            }
            val response =
                iptvRepository.getSeries("*", p)
                    ?: throw IOException("Failed to fetch series page $p")
            validatePage(response, p)
            return p to response
        }
