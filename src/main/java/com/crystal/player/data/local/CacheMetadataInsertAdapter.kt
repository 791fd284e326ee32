/*
 * Upserts a CacheMetadataEntity, recording when one cache key was last fetched for an account.
 */
package com.crystal.player.data.local

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

class CacheMetadataInsertAdapter : EntityInsertAdapter<CacheMetadataEntity>() {
    /**
     * A replaced row on (accountKey, key) means each key keeps only its newest fetch time.
     */
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `cache_metadata` (`accountKey`,`key`,`lastFetchTimestamp`) VALUES (?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: CacheMetadataEntity) {
        statement.bindText(1, entity.accountKey)
        statement.bindText(2, entity.key)
        statement.bindLong(3, entity.lastFetchTimestamp)
    }
}
