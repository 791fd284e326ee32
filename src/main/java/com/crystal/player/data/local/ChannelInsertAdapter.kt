/*
 * Writes a ChannelEntity into cached_channels as an upsert. Required fields are bound directly,
 * and each nullable field goes through a null check that binds SQL NULL instead of text. The
 * statement comes from createQuery, and bind fills its nine placeholders in column order.
 */
package com.crystal.player.data.local

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

class ChannelInsertAdapter : EntityInsertAdapter<ChannelEntity>() {
    /**
     * OR REPLACE removes a conflicting row first, so a re-cached channel replaces the old one
     * whole, including isFavorite.
     */
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `cached_channels` (`accountKey`,`id`,`name`,`streamUrl`,`logo`,`tvGenreId`,`number`,`xmltvId`,`isFavorite`) VALUES (?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: ChannelEntity) {
        statement.bindText(1, entity.accountKey)
        statement.bindText(2, entity.id)
        statement.bindText(3, entity.name)
        // Each nullable value is read once into a local so the null check and the bind see the
        // same value.
        val _tmpStreamUrl: String? = entity.streamUrl
        if (_tmpStreamUrl == null) {
            statement.bindNull(4)
        } else {
            statement.bindText(4, _tmpStreamUrl)
        }
        val _tmpLogo: String? = entity.logo
        if (_tmpLogo == null) {
            statement.bindNull(5)
        } else {
            statement.bindText(5, _tmpLogo)
        }
        val _tmpTvGenreId: String? = entity.tvGenreId
        if (_tmpTvGenreId == null) {
            statement.bindNull(6)
        } else {
            statement.bindText(6, _tmpTvGenreId)
        }
        // number is widened from Int to Long, and a missing number stays NULL rather than becoming
        // 0.
        val _tmpNumber: Int? = entity.number
        if (_tmpNumber == null) {
            statement.bindNull(7)
        } else {
            statement.bindLong(7, _tmpNumber.toLong())
        }
        val _tmpXmltvId: String? = entity.xmltvId
        if (_tmpXmltvId == null) {
            statement.bindNull(8)
        } else {
            statement.bindText(8, _tmpXmltvId)
        }
        // isFavorite is bound as an integer via toLong, not converted from a Boolean here.
        statement.bindLong(9, entity.isFavorite.toLong())
    }
}
