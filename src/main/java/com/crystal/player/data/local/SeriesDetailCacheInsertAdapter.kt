/*
 * Binds a SeriesDetailCacheEntity to an upsert into series_detail_cache, with every column written
 * as non-null text or a long.
 */
package com.crystal.player.data.local

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

class SeriesDetailCacheInsertAdapter : EntityInsertAdapter<SeriesDetailCacheEntity>() {
    /**
     * OR REPLACE overwrites a conflicting row, so seasonsJson and episodesJson are always replaced
     * together with a fresh timestamp.
     */
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `series_detail_cache` (`accountKey`,`seriesId`,`seasonsJson`,`episodesJson`,`updatedTimestamp`) VALUES (?,?,?,?,?)"

    /**
     * Positions 1 to 5 follow createQuery's column list exactly.
     */
    protected override fun bind(statement: SQLiteStatement, entity: SeriesDetailCacheEntity) {
        statement.bindText(1, entity.accountKey)
        statement.bindText(2, entity.seriesId)
        statement.bindText(3, entity.seasonsJson)
        statement.bindText(4, entity.episodesJson)
        statement.bindLong(5, entity.updatedTimestamp)
    }
}
