package com.crystal.player.data.sync

/** VOD and series sync implementations for [VodSyncManager]. */
internal suspend fun VodSyncManager.runCatalogSync(forceRefresh: Boolean): Boolean = syncVodCatalogLocked(forceRefresh)
