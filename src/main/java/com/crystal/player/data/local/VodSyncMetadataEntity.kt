package com.crystal.player.data.local

import androidx.room.Entity

/**
 * Entity to store VOD sync metadata for a specific account.
 * Each account has its own metadata row (accountKey with the fixed id 1 is the primary key).
 */
@Entity(tableName = "vod_sync_metadata", primaryKeys = ["accountKey", "id"])
data class VodSyncMetadataEntity(
    val accountKey: String,
    val id: Int = 1,
    val lastSyncTimestamp: Long = 0,
    val isSyncing: Boolean = false,
    val syncStatus: String = "IDLE",
    val totalMovies: Int = 0,
    val totalSeries: Int = 0,
    val currentSyncStage: String? = null,
    val lastMoviePage: Int = 1,
    val lastSeriesPage: Int = 1,
    val isMoviesCompleted: Boolean = false,
    val isSeriesCompleted: Boolean = false,

    // Generation management
    val activeGeneration: Long = 0,
    val pendingGeneration: Long = 0
)
