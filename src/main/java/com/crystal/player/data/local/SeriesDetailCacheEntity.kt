/*
 * Room cache of one series' seasons and episodes, stored as JSON text for each account.
 */
package com.crystal.player.data.local

import androidx.room.Entity

@Entity(
    tableName = "series_detail_cache",
    primaryKeys = ["accountKey", "seriesId"]
)
data class SeriesDetailCacheEntity(
    val accountKey: String,
    val seriesId: String,
    val seasonsJson: String,
    val episodesJson: String,
    val updatedTimestamp: Long = System.currentTimeMillis()
)
