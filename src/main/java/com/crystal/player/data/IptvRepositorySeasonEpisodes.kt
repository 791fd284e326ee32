/*
 * Returns the episodes of one season, preferring a per-account season cache entry younger than 12
 * hours and seeding that cache from the older series-detail cache when no season entry exists.
 * Otherwise it maps fresh episodes through mapEpisodesForSeason. Old cached episodes are the
 * fallback when that mapping yields nothing. Only when both are empty does it throw an
 * IOException.
 */
package com.crystal.player.data

import com.crystal.player.data.local.SeriesSeasonCacheEntity
import com.crystal.player.model.SeriesEpisodeRef
import com.crystal.player.model.SeriesSeason
import java.io.IOException
import java.util.concurrent.TimeUnit

internal suspend fun IptvRepository.loadSeasonEpisodes(seriesId: String, season: SeriesSeason): List<SeriesEpisodeRef> {
        // Both caches are keyed by the text before the first colon; a seriesId without a colon is
        // used whole.
        val rawSeriesId = seriesId.substringBefore(":")
        // For example, rawId "77" and season 2 give the key "77:2".
        val seasonCacheId = "${season.rawId}:${season.seasonNumber}"
        val now = System.currentTimeMillis()
        var stale: List<SeriesEpisodeRef> = emptyList()

        // Use the season cache when present; otherwise migrate matching episodes from the legacy series-detail cache.
        cacheDao.seasonCache(cacheAccountKey, rawSeriesId, seasonCacheId)?.let { cached ->
            stale = runCatching { episodesListAdapter.fromJson(cached.episodesJson).orEmpty() }.getOrDefault(emptyList())
            // The range check also treats a future timestamp (negative age) as expired, forcing a
            // refetch.
            if (stale.isNotEmpty() && now - cached.updatedTimestamp in 0 until TimeUnit.HOURS.toMillis(12)) return stale
        } ?: cacheDao.getSeriesDetailCache(cacheAccountKey, rawSeriesId)?.let { legacy ->
            stale = runCatching {
                // An episode belongs to the season by number, or by seasonId when the season has a
                // non-blank rawId.
                episodesListAdapter.fromJson(legacy.episodesJson).orEmpty().filter {
                    it.seasonNumber == season.seasonNumber ||
                        (season.rawId.isNotBlank() && it.seasonId == season.rawId)
                }
            }.getOrDefault(emptyList())
            if (stale.isNotEmpty()) {
                // The legacy timestamp is kept, so migrated episodes age from when they were first
                // cached.
                cacheDao.saveSeasonCache(SeriesSeasonCacheEntity(cacheAccountKey, rawSeriesId, seasonCacheId, episodesListAdapter.toJson(stale), legacy.updatedTimestamp))
                if (now - legacy.updatedTimestamp in 0 until TimeUnit.HOURS.toMillis(12)) return stale
            }
        }

        val fresh = mapEpisodesForSeason(seriesId, season).takeIf { it.isNotEmpty() }
            ?: return stale.takeIf { it.isNotEmpty() }
                ?: throw IOException("Episodes are unavailable. Retry when connected.")
        cacheDao.saveSeasonCache(SeriesSeasonCacheEntity(cacheAccountKey, rawSeriesId, seasonCacheId, episodesListAdapter.toJson(fresh), now))
        // Pruning runs only after a successful fetch and drops entries older than 90 days from
        // both caches.
        cacheDao.pruneSeasonCache(now - TimeUnit.DAYS.toMillis(90))
        cacheDao.pruneSeriesDetailCache(now - TimeUnit.DAYS.toMillis(90))
        return fresh
}
