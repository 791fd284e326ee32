/*
 * Loads one page of the whole channel list ("*" genre), throwing IOException when the page is
 * missing or empty.
 */
package com.crystal.player.data

import com.crystal.player.model.Channel
import java.io.IOException

suspend fun IptvRepository.fetchChannelPage(page: Int): List<Channel> {
    val result = api.getChannelsByGenre("*", page)
    return result.data?.items
        ?.takeIf { it.isNotEmpty() }
        ?: throw IOException("Missing channel page $page")
}
