/*
 * Room entity storing a movie or episode playback position and duration, plus display details,
 * keyed by accountKey.
 */
package com.crystal.player.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * timestamp defaults to the clock time when the object is constructed, not when the row is saved.
 */
@Entity(tableName = "watch_progress")
data class WatchProgressEntity(
    @PrimaryKey val accountKey: String,
    val id: String, // Movie streamId or Episode ID
    val position: Long,
    val duration: Long,
    val timestamp: Long = System.currentTimeMillis(),
    val isMovie: Boolean = false,
    val parentSeriesId: String? = null,
    val title: String? = null,
    val poster: String? = null,
    val episodeTitle: String? = null
)
