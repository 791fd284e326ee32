/*
 * Room entity storing a movie or episode playback position and duration, plus display details,
 * keyed by accountKey and item id.
 */
package com.crystal.player.data.local

import androidx.room.Entity

/**
 * timestamp defaults to the clock time when the object is constructed, not when the row is saved.
 */
@Entity(tableName = "watch_progress", primaryKeys = ["accountKey", "id"])
data class WatchProgressEntity(
    val accountKey: String,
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
