/*
 * Reads cached channels for the account, either all of them or one category. A channel counts as a
 * favorite if it is in the favorites table or its own flag equals 1.
 */
package com.crystal.player.data

import com.crystal.player.model.Channel

suspend fun IptvRepository.loadCachedChannels(genreId: String?): List<Channel> {
    // A null genre becomes "*", so it returns every channel.
    val cat = genreId ?: "*"
    // "*", "0" and "all" all mean the whole channel list.
    val entities = when (cat) {
        "*", "0", "all" -> cacheDao.getChannels(cacheAccountKey)
        else -> cacheDao.getChannelsByCategory(cacheAccountKey, cat)
    }
    // The Set turns each channel's favorite check into a lookup instead of a list scan.
    val favoriteIds = cacheDao.getFavoriteChannelIds(cacheAccountKey).toSet()
    return entities.map { entity ->
        Channel(
            id = entity.id,
            name = entity.name,
            streamUrl = entity.streamUrl,
            logo = normalizeLogoUrl(entity.logo),
            tvGenreId = entity.tvGenreId,
            number = entity.number,
            xmltvId = entity.xmltvId,
            isFavorite = entity.id in favoriteIds || entity.isFavorite == 1,
        )
    }
}
