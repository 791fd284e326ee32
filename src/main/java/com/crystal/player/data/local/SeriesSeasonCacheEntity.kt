/*
 * Caches each season's episodes as JSON text, one row per account, series and season, with an
 * update timestamp.
 */
package com.crystal.player.data.local

import androidx.room.Entity

@Entity(
    tableName = "series_season_cache",
    primaryKeys = ["accountKey", "seriesId", "seasonKey"]
)
data class SeriesSeasonCacheEntity(val accountKey: String, val seriesId: String, val seasonKey: String, val episodesJson: String, val updatedTimestamp: Long)
