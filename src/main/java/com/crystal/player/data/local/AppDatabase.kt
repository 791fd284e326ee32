/*
 * Declares the Room database over eleven cache entity tables at schema version 14, and exposes the
 * two DAOs that the rest of the data layer uses to reach them.
 */
package com.crystal.player.data.local

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * With exportSchema false, no schema file is written at build time.
 */
@Database(entities = [EpgEntity::class, ChannelEntity::class, MovieEntity::class, SeriesEntity::class, CategoryEntity::class, CacheMetadataEntity::class, WatchProgressEntity::class, VODFavoriteEntity::class, VodSyncMetadataEntity::class, SeriesSeasonCacheEntity::class, SeriesDetailCacheEntity::class], version = 14, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun cacheDao(): CacheDao
    abstract fun epgDao(): EpgDao
}
