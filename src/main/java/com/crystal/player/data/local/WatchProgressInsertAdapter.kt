/*
 * Upserts a WatchProgressEntity into watch_progress. Position, duration and timestamp are required
 * longs, isMovie is stored as 1 or 0, and the four descriptive fields bind NULL when absent. Only
 * createQuery's column order and bind's indexes tie the two methods together.
 */
package com.crystal.player.data.local

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

class WatchProgressInsertAdapter : EntityInsertAdapter<WatchProgressEntity>() {
    /**
     * OR REPLACE makes each save overwrite the earlier progress row for the same key rather than
     * adding another.
     */
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `watch_progress` (`accountKey`,`id`,`position`,`duration`,`timestamp`,`isMovie`,`parentSeriesId`,`title`,`poster`,`episodeTitle`) VALUES (?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: WatchProgressEntity) {
        statement.bindText(1, entity.accountKey)
        statement.bindText(2, entity.id)
        statement.bindLong(3, entity.position)
        statement.bindLong(4, entity.duration)
        statement.bindLong(5, entity.timestamp)
        // SQLite has no boolean type, so isMovie becomes 1 for true and 0 for false.
        val _tmp: Int = if (entity.isMovie) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        // parentSeriesId, title, poster and episodeTitle are optional, and each null binds SQL
        // NULL instead of empty text.
        val _tmpParentSeriesId: String? = entity.parentSeriesId
        if (_tmpParentSeriesId == null) {
            statement.bindNull(7)
        } else {
            statement.bindText(7, _tmpParentSeriesId)
        }
        val _tmpTitle: String? = entity.title
        if (_tmpTitle == null) {
            statement.bindNull(8)
        } else {
            statement.bindText(8, _tmpTitle)
        }
        val _tmpPoster: String? = entity.poster
        if (_tmpPoster == null) {
            statement.bindNull(9)
        } else {
            statement.bindText(9, _tmpPoster)
        }
        val _tmpEpisodeTitle: String? = entity.episodeTitle
        if (_tmpEpisodeTitle == null) {
            statement.bindNull(10)
        } else {
            statement.bindText(10, _tmpEpisodeTitle)
        }
    }
}
