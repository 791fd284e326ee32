/*
 * Holds the last fetch time per account and cache key, keyed by the pair together.
 */
package com.crystal.player.data.local

import androidx.room.Entity

@Entity(tableName = "cache_metadata", primaryKeys = ["accountKey", "key"])
data class CacheMetadataEntity(
    val accountKey: String,
    val key: String,
    val lastFetchTimestamp: Long
)
