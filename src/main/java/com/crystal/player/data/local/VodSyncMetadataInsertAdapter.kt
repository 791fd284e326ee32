/*
 * Upserts one VodSyncMetadataEntity into vod_sync_metadata, describing a catalog sync for an
 * account. The row holds status text, movie and series totals, the last page reached for each,
 * per-kind completion flags, and the active and pending generation numbers. Booleans become 1 or
 * 0, currentSyncStage may be NULL, and Int fields widen to long.
 */
package com.crystal.player.data.local

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

class VodSyncMetadataInsertAdapter : EntityInsertAdapter<VodSyncMetadataEntity>() {
    /**
     * Fourteen columns in a fixed order. OR REPLACE means each save rewrites the whole row, so
     * every field must be current before the call.
     */
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `vod_sync_metadata` (`accountKey`,`id`,`lastSyncTimestamp`,`isSyncing`,`syncStatus`,`totalMovies`,`totalSeries`,`currentSyncStage`,`lastMoviePage`,`lastSeriesPage`,`isMoviesCompleted`,`isSeriesCompleted`,`activeGeneration`,`pendingGeneration`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: VodSyncMetadataEntity) {
        statement.bindText(1, entity.accountKey)
        // id is an Int widened to long for binding.
        statement.bindLong(2, entity.id.toLong())
        statement.bindLong(3, entity.lastSyncTimestamp)
        // isSyncing, isMoviesCompleted and isSeriesCompleted are each stored as 1 for true and 0
        // for false.
        val _tmp: Int = if (entity.isSyncing) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindText(5, entity.syncStatus)
        statement.bindLong(6, entity.totalMovies.toLong())
        statement.bindLong(7, entity.totalSeries.toLong())
        // currentSyncStage is the only optional field here and binds NULL when unset.
        val _tmpCurrentSyncStage: String? = entity.currentSyncStage
        if (_tmpCurrentSyncStage == null) {
            statement.bindNull(8)
        } else {
            statement.bindText(8, _tmpCurrentSyncStage)
        }
        // The last movie and series page counts are widened from Int and stored beside the
        // completion flags.
        statement.bindLong(9, entity.lastMoviePage.toLong())
        statement.bindLong(10, entity.lastSeriesPage.toLong())
        val _tmp_1: Int = if (entity.isMoviesCompleted) 1 else 0
        statement.bindLong(11, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.isSeriesCompleted) 1 else 0
        statement.bindLong(12, _tmp_2.toLong())
        // activeGeneration and pendingGeneration are bound as stored, and they line up with the
        // syncGeneration written on movie and series rows.
        statement.bindLong(13, entity.activeGeneration)
        statement.bindLong(14, entity.pendingGeneration)
    }
}
