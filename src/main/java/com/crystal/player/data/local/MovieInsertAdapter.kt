/*
 * Upserts a MovieEntity into cached_movies. Seven optional text fields bind NULL when absent. The
 * trailing four columns are always bound: the sync generation, sort title, added time and favorite
 * flag. Movie.toEntity in CatalogMappers produces these entities with the account key and
 * generation already set.
 */
package com.crystal.player.data.local

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

class MovieInsertAdapter : EntityInsertAdapter<MovieEntity>() {
    /**
     * Fourteen placeholders must stay aligned with the fourteen listed columns. OR REPLACE drops
     * any conflicting row, so a newer sync overwrites an older copy of the movie.
     */
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `cached_movies` (`accountKey`,`id`,`title`,`poster`,`description`,`streamUrl`,`categoryId`,`ratingImdb`,`year`,`added`,`syncGeneration`,`sortTitle`,`addedTimestamp`,`isFavorite`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    /**
     * Indexes 1 to 14 mirror createQuery's column order, and moving a column means renumbering
     * every later bind.
     */
    protected override fun bind(statement: SQLiteStatement, entity: MovieEntity) {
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
        val _tmpStreamUrl: String? = entity.streamUrl
        if (_tmpStreamUrl == null) {
            statement.bindNull(6)
        } else {
            statement.bindText(6, _tmpStreamUrl)
        }
        val _tmpCategoryId: String? = entity.categoryId
        if (_tmpCategoryId == null) {
            statement.bindNull(7)
        } else {
            statement.bindText(7, _tmpCategoryId)
        }
        val _tmpRatingImdb: String? = entity.ratingImdb
        if (_tmpRatingImdb == null) {
            statement.bindNull(8)
        } else {
            statement.bindText(8, _tmpRatingImdb)
        }
        val _tmpYear: String? = entity.year
        if (_tmpYear == null) {
            statement.bindNull(9)
        } else {
            statement.bindText(9, _tmpYear)
        }
        val _tmpAdded: String? = entity.added
        if (_tmpAdded == null) {
            statement.bindNull(10)
        } else {
            statement.bindText(10, _tmpAdded)
        }
        // syncGeneration records which sync pass wrote the row, taken from the generation passed
        // to toEntity.
        statement.bindLong(11, entity.syncGeneration)
        // sortTitle is bound without a null check, so the entity must always hold a value;
        // toEntity leaves it to the entity default.
        statement.bindText(12, entity.sortTitle)
        statement.bindLong(13, entity.addedTimestamp)
        // isFavorite is already 1 or 0 here, because toEntity converts the model's Boolean.
        statement.bindLong(14, entity.isFavorite.toLong())
    }
}
