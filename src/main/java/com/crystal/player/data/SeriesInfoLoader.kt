/*
 * Returns a series' detail, preferring a stored cache row and otherwise fetching from the network
 * through repository. The fetched rows are split into sorted season containers and direct episode
 * rows, and the result is upserted under the normalized id. Cache and network are linked by
 * staleInfo: a decodable cache row is parsed into it first, and it is returned when the fetch
 * gives nothing usable. A cache row that cannot be decoded is deleted before the fetch starts.
 */
package com.crystal.player.data

import android.util.Log
import com.crystal.player.data.local.SeriesDetailCacheEntity
import com.crystal.player.model.Series
import com.crystal.player.model.SeriesEpisodeRef
import com.crystal.player.model.SeriesInfo
import com.crystal.player.model.SeriesSeason
import java.util.concurrent.CancellationException

/**
 * Loads series detail data, preferring the Room DB cache.
 *
 * Strategy:
 * 1. Check Room DB cache first — unless a refresh is forced, return it, flagged as stale when it is
 *    older than 12 hours.
 * 2. Fetch the series detail from the network.
 * 3. Split the rows into season containers and direct episode rows.
 * 4. Cache the parsed result to Room DB.
 * 5. Fall back to stale cache if the network fails.
 */
internal class SeriesInfoLoader(
    private val series: Series?,
    private val seriesId: String,
    private val forceRefresh: Boolean,
    private val repository: IptvRepository
) {
    suspend operator fun invoke(): SeriesInfo? {
        // Keeps only the text before the first colon, so "123:5" gives "123" and an id without a
        // colon stays as it is.
        val normalizedId = seriesId.split(":").firstOrNull() ?: seriesId
        val accountKey = repository.cacheAccountKey
        val cacheDao = repository.cacheDao
        // Stays null unless a cache row decodes, so every fallback return below yields null when
        // no usable cache existed.
        var staleInfo: SeriesInfo? = null

        // ── 1. Check Room DB cache ───────────────────────────────────────────
        try {
            val cached = cacheDao.getSeriesDetailCache(accountKey, normalizedId)
                // Fall back to an entry stored under the raw id
                ?: cacheDao.getSeriesDetailCache(accountKey, seriesId)

            if (cached != null) {
                val cachedSeasons = repository.seasonsListAdapter.fromJson(cached.seasonsJson)
                // Stored episodes are only decoded when the seasons list is null or empty; with
                // seasons present the episodes JSON is ignored.
                val cachedEpisodes = if (cachedSeasons.isNullOrEmpty()) {
                    repository.episodesListAdapter.fromJson(cached.episodesJson)
                } else {
                    emptyList()
                }

                // A null seasons decode marks the row as unusable and sends it to the delete
                // branch.
                if (cachedSeasons != null) {
                    val finalEpisodes = cachedEpisodes ?: emptyList()
                    // Flat means zero cached seasons but at least one cached episode.
                    val isFlat = cachedSeasons.isEmpty() && !cachedEpisodes.isNullOrEmpty()

                    staleInfo = SeriesInfo(
                        info = series,
                        detail = null,
                        seasons = cachedSeasons,
                        episodes = finalEpisodes,
                        isFlat = isFlat
                    )

                    // A negative age, from a timestamp ahead of the device clock, counts as not
                    // fresh.
                    val cacheAge = System.currentTimeMillis() - cached.updatedTimestamp
                    // Cache entries are considered fresh for 12 hours
                    val isFresh = cacheAge >= 0 &&
                        cacheAge < IptvRepository.SERIES_DETAIL_CACHE_TIMEOUT_MS

                    // With forceRefresh the decoded cache is only kept in staleInfo, and control
                    // continues to the network fetch.
                    if (!forceRefresh) {
                        Log.i(
                            "IptvRepository",
                            "Using saved series detail cache for $seriesId (${cachedSeasons.size} seasons, ${cachedEpisodes?.size ?: 0} episodes)"
                        )
                        // An outdated entry is still returned, flagged as stale
                        return staleInfo.copy(needsRefresh = !isFresh)
                    } else {
                        Log.d(
                            "IptvRepository",
                            "Series detail cache for $seriesId is stale or refresh was forced; fetching network data"
                        )
                    }
                } else {
                    // Seasons JSON could not be read — drop the cached row.
                    cacheDao.deleteSeriesDetailCache(accountKey, cached.seriesId)
                }
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so that a cancelled coroutine stops instead of being
            // treated as a bad cache row.
            if (e is CancellationException) throw e
            Log.w("IptvRepository", "Failed to parse cached series detail for $seriesId; deleting it")
            // Both keys are cleared because the failing row may have been read under either the
            // normalized or the raw id.
            cacheDao.deleteSeriesDetailCache(accountKey, normalizedId)
            if (seriesId != normalizedId) {
                cacheDao.deleteSeriesDetailCache(accountKey, seriesId)
            }
        }

        // ── 2. Fetch From Network ────────────────────────────────────────────
        Log.d("IptvRepository", "Fetching fresh series detail from network for seriesId=$seriesId")
        // The network call uses the raw seriesId, while the cache keys use normalizedId.
        val networkResponse = repository.getSeriesDetail(seriesId)

        if (networkResponse == null) {
            if (staleInfo != null) {
                Log.w("IptvRepository", "Network refresh failed for $seriesId; using stale series detail cache")
            }
            return staleInfo
        }

        val allItems: List<SeriesSeason> = networkResponse.items ?: emptyList()
        val seasons = allItems
            .filter(SeriesSeason::looksLikeSeasonContainer)
            .sortedBy { it.seasonNumber }
        // A non-container row counts as an episode only with a non-blank cmd; rows that pass
        // neither test are dropped.
        val directEpisodes = allItems.filter { item ->
            !item.looksLikeSeasonContainer && !item.cmd.isNullOrBlank()
        }

        // When no usable rows came back, nothing is cached and the earlier cache result, or null,
        // is returned.
        if (seasons.isEmpty() && directEpisodes.isEmpty()) {
            return staleInfo
        }

        // For example, 0 container rows and 3 playable rows give isFlat = true.
        val isFlat = seasons.isEmpty() && directEpisodes.isNotEmpty()
        Log.d("IptvRepository", "Series $seriesId detail rows=${allItems.size}, seasonRows=${seasons.size}, directEpisodeRows=${directEpisodes.size}")

        val result = if (isFlat) {
            // Each playable row becomes an episode, numbered by its position when it has no number.
            val episodes = directEpisodes.mapIndexed { index, row ->
                SeriesEpisodeRef(
                    id = row.rawId,
                    seasonId = normalizedId,
                    seasonNumber = row.seasonNumber,
                    episodeNumber = row.episodeNumber ?: (index + 1),
                    title = row.displayTitle,
                    streamCommand = row.cmd,
                )
            }
            Log.d("IptvRepository", "Series $seriesId treated as flat with ${episodes.size} episodes")
            SeriesInfo(info = series, detail = networkResponse, seasons = emptyList(), episodes = episodes, isFlat = true)
        } else {
            SeriesInfo(info = series, detail = networkResponse, seasons = seasons, episodes = emptyList(), isFlat = false)
        }

        // ── 3. Save to Cache ────────────────────────────────────────────────
        try {
            // Saving under normalizedId lets the first lookup find the row, and the new timestamp
            // restarts the 12-hour window.
            cacheDao.upsertSeriesDetailCache(
                SeriesDetailCacheEntity(
                    accountKey = accountKey,
                    seriesId = normalizedId,
                    seasonsJson = repository.seasonsListAdapter.toJson(result.seasons),
                    episodesJson = repository.episodesListAdapter.toJson(result.episodes),
                    updatedTimestamp = System.currentTimeMillis()
                )
            )
            Log.d("IptvRepository", "Saved series detail to Room DB cache for seriesId=$normalizedId")
        } catch (e: Exception) {
            // A failed cache write is only logged; the network result is still returned.
            if (e is CancellationException) throw e
            Log.e("IptvRepository", "Failed to cache series detail in Room DB for $seriesId")
        }

        return result
    }
}
