/*
 * Loads one channel's EPG for a date page by page through the repository's API, cleans each
 * program and shifts its timestamps by a fixed offset. Page 1 decides how many more pages to
 * request. Later pages that fail are skipped, while any other failure yields an empty list.
 */
package com.crystal.player.data

import android.util.Log
import com.crystal.player.model.EpgProgram
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

/**
 * Fetches the full EPG listing for a single channel on the given date,
 * including pagination, timestamp-offset adjustment, and program cleanup.
 */
internal class ExtendedEpgFetcher(
    private val repository: IptvRepository,
    private val channelId: String,
    private val date: String,
    private val offsetSecs: Long
) {
    suspend fun fetch(): List<EpgProgram> {
        return try {
            Log.d("IptvRepository", "Fetching extended EPG for channel=$channelId date=$date (all pages)")
            val firstPage = repository.api.getEpg(channelId, date, 1)
            val firstItems = firstPage.data?.items ?: emptyList()
            val totalItems = firstPage.data?.totalItems ?: 0
            val maxPageItems = firstPage.data?.maxPageItems ?: 10

            val allItems = ArrayList<EpgProgram>(firstItems)
            // Extra pages are requested only when the total exceeds one page, and the maxPageItems
            // guard prevents dividing by zero.
            if (totalItems > maxPageItems && maxPageItems > 0) {
                // Ceiling division: for example, 25 items at 10 per page gives (25+9)/10 = 3
                // pages, so pages 2 and 3 are requested.
                val totalPages = (totalItems + maxPageItems - 1) / maxPageItems
                for (page in 2..totalPages) {
                    try {
                        delay(100)
                        val pageData = repository.api.getEpg(channelId, date, page)
                        pageData.data?.items?.let { allItems.addAll(it) }
                    } catch (e: Exception) {
                        // Cancellation is rethrown so the coroutine still stops, while other
                        // per-page errors are logged and only that page's items are dropped.
                        if (e is CancellationException) throw e
                        Log.e("IptvRepository", "Failed to fetch EPG page $page for channel $channelId")
                    }
                }
            }
            val cleaned = allItems.map { repository.cleanProgram(it) }
            // The offset is added after cleaning, so cleanProgram sees the timestamps the API
            // returned.
            if (offsetSecs != 0L) {
                cleaned.map {
                    it.copy(
                        startTimestamp = it.startTimestamp + offsetSecs,
                        stopTimestamp = it.stopTimestamp + offsetSecs
                    )
                }
            } else {
                cleaned
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.e("IptvRepository", "Failed to fetch extended EPG for channel $channelId on $date")
            emptyList()
        }
    }
}
