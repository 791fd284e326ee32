/*
 * Marks VOD items as favorites per account, one row per id.
 */
package com.crystal.player.data.local

import androidx.room.Entity
import androidx.room.Index

@Entity(
    tableName = "vod_favorites",
    primaryKeys = ["accountKey", "id"],
    indices = [Index("accountKey", "type"), Index("accountKey", "type", "timestamp")]
)
/**
 * The timestamp defaults to the current epoch milliseconds, which fits the account, type and
 * timestamp index.
 */
data class VODFavoriteEntity(val accountKey: String, val id: String, val type: String, val timestamp: Long = System.currentTimeMillis())
