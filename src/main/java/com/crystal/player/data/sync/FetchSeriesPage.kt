/*
 * Resolves one series catalog page as a (page number, page) pair, reusing firstResponse when the
 * page matches.
 */
package com.crystal.player.data.sync

import com.crystal.player.model.Series
import com.crystal.player.model.XtreamCatalogPage
import java.io.IOException
import kotlin.jvm.internal.Ref

internal suspend fun VodSyncManager.fetchSeriesPage(
            p: Int,
            currentSeriesPage: Ref.IntRef,
            firstResponse: XtreamCatalogPage<Series>,
        ): Pair<Int, XtreamCatalogPage<Series>> {
            // The ref is read at call time, so its current element decides which page skips
            // fetching.
            if (p == currentSeriesPage.element) {
                validatePage(firstResponse, p)
                return p to firstResponse
            }
            val response =
                iptvRepository.getSeries("*", p)
                    ?: throw IOException("Failed to fetch series page $p")
            validatePage(response, p)
            return p to response
        }
