package com.crystal.player.data.sync

/** VOD and series sync implementations for [VodSyncManager]. */
internal suspend fun VodSyncManager.syncVodCatalogLambda(forceRefresh: Boolean): Boolean = syncVodCatalogLocked(forceRefresh)
