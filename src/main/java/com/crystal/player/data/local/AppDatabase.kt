/*
 * Declares the Room database over eleven cache entity tables at schema version 10, and exposes the
 * two DAOs that the rest of the data layer uses to reach them.
 */
package com.crystal.player.data.local

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * With exportSchema false, no schema file is written at build time.
 */
@Database(entities = [WatchProgressEntity::class, CategoryEntity::class, ChannelEntity::class, MovieEntity::class, SeriesEntity::class, EpgProgramEntity::class, CacheMetadataEntity::class, SeriesSeasonCacheEntity::class, SeriesDetailCacheEntity::class, VODFavoriteEntity::class, VodSyncMetadataEntity::class], version = 10, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun cacheDao(): CacheDao
    abstract fun epgDao(): EpgDao
}
