/*
 * Marks VOD items as favorites per account, one row per id and type.
 */
package com.crystal.player.data.local

import androidx.room.Entity

@Entity(
    tableName = "vod_favorites",
    primaryKeys = ["accountKey", "id", "type"]
)
/**
 * The timestamp defaults to the current epoch milliseconds.
 */
data class VODFavoriteEntity(val accountKey: String, val id: String, val type: String, val timestamp: Long = System.currentTimeMillis())
