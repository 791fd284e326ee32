/*
 * Room row that stores one scheduled programme for an account.
 */
package com.crystal.player.data.local

import androidx.room.Entity
import androidx.room.Index
import com.crystal.player.model.EpgProgram

/**
 * The repository builds each id from the channel, start and stop, so repeated airings stay as
 * separate rows.
 */
@Entity(
    tableName = "epg_programs",
    primaryKeys = ["accountKey", "id"],
    indices = [Index("accountKey", "channelId", "startTimestamp", "stopTimestamp")]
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

fun EpgEntity.toProgram(): EpgProgram = EpgProgram(
    id = id,
    title = title,
    description = description,
    startTimestamp = startTimestamp,
    stopTimestamp = stopTimestamp,
)
