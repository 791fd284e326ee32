/*
 * Inserts a VODFavoriteEntity into vod_favorites, binding all four columns as non-null values.
 */
package com.crystal.player.data.local

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

class VodFavoriteInsertAdapter : EntityInsertAdapter<VODFavoriteEntity>() {
    /**
     * OR IGNORE, unlike the other adapters, leaves an existing row untouched, so favoriting again
     * keeps the first timestamp.
     */
    protected override fun createQuery(): String = "INSERT OR IGNORE INTO `vod_favorites` (`accountKey`,`id`,`type`,`timestamp`) VALUES (?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: VODFavoriteEntity) {
        statement.bindText(1, entity.accountKey)
        statement.bindText(2, entity.id)
        statement.bindText(3, entity.type)
        statement.bindLong(4, entity.timestamp)
    }
}
