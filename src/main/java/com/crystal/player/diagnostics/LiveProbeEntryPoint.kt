/*
 * Lets code outside Hilt injection fetch the singleton repository, auth, cache, Xtream and
 * Jellyfin dependencies that the live probe uses.
 */
package com.crystal.player.diagnostics

import com.crystal.player.api.AuthManager
import com.crystal.player.api.XtreamApi
import com.crystal.player.data.IptvRepository
import com.crystal.player.data.local.CacheDao
import com.crystal.player.jellyfin.JellyfinPlaybackRepository
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** Hilt entry point exposing the dependencies used by the live probe. */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface LiveProbeEntryPoint {
    /**
     * Each accessor returns whatever binding the singleton component provides for that type.
     */
    fun repository(): IptvRepository
    fun authManager(): AuthManager
    fun cacheDao(): CacheDao
    fun xtreamApi(): XtreamApi
    fun jellyfin(): JellyfinPlaybackRepository
}
