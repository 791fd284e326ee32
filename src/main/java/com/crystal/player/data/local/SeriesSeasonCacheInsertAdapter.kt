/*
 * Binds a SeriesSeasonCacheEntity to an upsert into series_season_cache, writing all five columns
 * as non-null values.
 */
package com.crystal.player.data.local

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

class SeriesSeasonCacheInsertAdapter : EntityInsertAdapter<SeriesSeasonCacheEntity>() {
    /**
     * OR REPLACE deletes any row that conflicts on a key before inserting, so re-caching a season
     * swaps in its new JSON and timestamp.
     */
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `series_season_cache` (`accountKey`,`seriesId`,`seasonKey`,`episodesJson`,`updatedTimestamp`) VALUES (?,?,?,?,?)"

    /**
     * Indexes are 1-based and must match the column order in createQuery.
     */
    protected override fun bind(statement: SQLiteStatement, entity: SeriesSeasonCacheEntity) {
        statement.bindText(1, entity.accountKey)
        statement.bindText(2, entity.seriesId)
        statement.bindText(3, entity.seasonKey)
        statement.bindText(4, entity.episodesJson)
        statement.bindLong(5, entity.updatedTimestamp)
    }
}
