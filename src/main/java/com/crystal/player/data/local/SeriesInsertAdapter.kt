/*
 * Upserts a SeriesEntity into cached_series. The layout mirrors the movie adapter minus streamUrl,
 * so every bind from categoryId on sits one index lower. Optional text binds NULL when missing,
 * and the generation, sort title, added time and favorite flag are always written.
 */
package com.crystal.player.data.local

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

class SeriesInsertAdapter : EntityInsertAdapter<SeriesEntity>() {
    /**
     * Thirteen placeholders for thirteen columns. OR REPLACE lets a later sync pass overwrite an
     * existing series row.
     */
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `cached_series` (`accountKey`,`id`,`title`,`poster`,`description`,`categoryId`,`ratingImdb`,`year`,`added`,`syncGeneration`,`sortTitle`,`addedTimestamp`,`isFavorite`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

    /**
     * Indexes follow createQuery. With no streamUrl, categoryId is at 6 here but at 7 in the movie
     * adapter.
     */
    protected override fun bind(statement: SQLiteStatement, entity: SeriesEntity) {
        statement.bindText(1, entity.accountKey)
        statement.bindText(2, entity.id)
        statement.bindText(3, entity.title)
        val _tmpPoster: String? = entity.poster
        if (_tmpPoster == null) {
            statement.bindNull(4)
        } else {
            statement.bindText(4, _tmpPoster)
        }
        val _tmpDescription: String? = entity.description
        if (_tmpDescription == null) {
            statement.bindNull(5)
        } else {
            statement.bindText(5, _tmpDescription)
        }
        val _tmpCategoryId: String? = entity.categoryId
        if (_tmpCategoryId == null) {
            statement.bindNull(6)
        } else {
            statement.bindText(6, _tmpCategoryId)
        }
        val _tmpRatingImdb: String? = entity.ratingImdb
        if (_tmpRatingImdb == null) {
            statement.bindNull(7)
        } else {
            statement.bindText(7, _tmpRatingImdb)
        }
        val _tmpYear: String? = entity.year
        if (_tmpYear == null) {
            statement.bindNull(8)
        } else {
            statement.bindText(8, _tmpYear)
        }
        val _tmpAdded: String? = entity.added
        if (_tmpAdded == null) {
            statement.bindNull(9)
        } else {
            statement.bindText(9, _tmpAdded)
        }
        // The generation comes from Series.toEntity and marks which sync pass wrote this row.
        statement.bindLong(10, entity.syncGeneration)
        // sortTitle and addedTimestamp are non-null binds, so the entity must carry values;
        // toEntity relies on entity defaults.
        statement.bindText(11, entity.sortTitle)
        statement.bindLong(12, entity.addedTimestamp)
        statement.bindLong(13, entity.isFavorite.toLong())
    }
}
