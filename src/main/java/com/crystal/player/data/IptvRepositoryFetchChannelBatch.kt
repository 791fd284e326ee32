/*
 * Fetches every page at once. Results keep the order of pages, and one failing page cancels the
 * others and rethrows.
 */
package com.crystal.player.data

import com.crystal.player.model.Channel
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

suspend fun IptvRepository.fetchChannelBatch(pages: List<Int>): List<List<Channel>> =
    coroutineScope {
        pages.map { page -> async { fetchChannelPage(page) } }.awaitAll()
    }
