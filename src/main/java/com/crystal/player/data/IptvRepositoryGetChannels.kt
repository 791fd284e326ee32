/*
 * Loads live channels for the current account, preferring a still-valid, non-empty cache unless a
 * refresh is forced, and otherwise fetching from the API and rewriting the cache. Favourite flags
 * are held only in the cache, so they are read before the rewrite and carried onto both the new
 * rows and the returned channels. Any failure other than cancellation returns getCachedChannels
 * instead.
 */
package com.crystal.player.data

import android.util.Log
import com.crystal.player.data.local.ChannelEntity
import com.crystal.player.model.Channel
import java.util.concurrent.CancellationException

suspend fun IptvRepository.loadChannels(forceRefresh: Boolean): List<Channel> {
    // 1. Try to return from cache first (if valid and not forced)
    if (!forceRefresh && isCacheValid("channels")) {
        val cached = cacheDao.getChannels(cacheAccountKey)
        // An empty cache counts as a miss even when its timestamp is valid, so the API is tried.
        if (cached.isNotEmpty()) {
            Log.d("IptvRepository", "Returning ${cached.size} cached channels")
            return cached.map { entity ->
                Channel(
                    id = entity.id,
                    name = entity.name,
                    streamUrl = entity.streamUrl,
                    logo = normalizeLogoUrl(entity.logo),
                    tvGenreId = entity.tvGenreId,
                    number = entity.number,
                    xmltvId = entity.xmltvId,
                    isFavorite = entity.isFavorite == 1
                )
            }
        }
    }

    // 2. Fetch from API
    return try {
        if (forceRefresh) {
            api.invalidateCatalog()
        }
        val fresh = fetchLiveChannels()
        
        // An empty fetch leaves the cached rows and their timestamp untouched.
        if (fresh.isNotEmpty()) {
            // This is read before replaceChannels so favourites survive the rewrite; for example,
            // if ids 5 and 9 were favourites, their new entities keep isFavorite = 1.
            val favoriteIds = cacheDao.getFavoriteChannelIds(cacheAccountKey).toSet()
            val entities = fresh.map { channel ->
                ChannelEntity(
                    accountKey = cacheAccountKey,
                    id = channel.id,
                    name = channel.name,
                    streamUrl = channel.streamUrl,
                    logo = normalizeLogoUrl(channel.logo),
                    tvGenreId = channel.tvGenreId,
                    number = channel.number,
                    xmltvId = channel.xmltvId,
                    isFavorite = if (channel.id in favoriteIds) 1 else 0
                )
            }
            cacheDao.replaceChannels(cacheAccountKey, entities)
            updateCacheTimestamp("channels")
        }
        // Stamp favorites from cache onto channels loaded fresh from API
        val favoriteIds = cacheDao.getFavoriteChannelIds(cacheAccountKey).toSet()
        fresh.map { channel ->
            if (channel.id in favoriteIds) channel.copy(isFavorite = true) else channel
        }
    } catch (e: CancellationException) {
        // Rethrown so that coroutine cancellation is not swallowed by the cache fallback below.
        throw e
    } catch (e: Exception) {
        Log.e("IptvRepository", "Failed to fetch channels")
        // If fetch fails, fall back to whatever is cached
        getCachedChannels()
    }
}
