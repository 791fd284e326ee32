/*
 * Fetches the detail payload for one series from the API. It returns null when the response has no
 * data or when the call fails for any reason other than cancellation.
 */
package com.crystal.player.data

import android.util.Log
import com.crystal.player.model.SeriesDetailPayload
import java.util.concurrent.CancellationException

internal suspend fun IptvRepository.loadSeriesDetail(seriesId: String): SeriesDetailPayload? {
    return try {
        // Use only the part before the first ':' as the id
        val movieId = seriesId.split(":").firstOrNull() ?: seriesId
        Log.d("IptvRepository", "Fetching series detail for movie_id=$movieId (original=$seriesId)")

        val response = api.getSeriesDetail(movieId)
        response.data?.also { payload ->
            Log.d("IptvRepository", "Series detail returned ${payload.items?.size ?: 0} season rows")
        }
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        Log.e("IptvRepository", "Failed to fetch series detail for $seriesId")
        null
    }
}
