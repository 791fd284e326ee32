/*
 * Room row that stores one scheduled programme for an account.
 */
package com.crystal.player.data.local

import androidx.room.Entity

/**
 * Start time is part of the key, so repeated airings of one id stay as separate rows.
 */
@Entity(
    tableName = "epg_programs",
    primaryKeys = ["accountKey", "id", "channelId", "startTimestamp"]
)
data class EpgEntity(
    val accountKey: String,
    val id: String,
    val channelId: String,
    val title: String,
    val description: String?,
    val startTimestamp: Long,
    val stopTimestamp: Long
)
