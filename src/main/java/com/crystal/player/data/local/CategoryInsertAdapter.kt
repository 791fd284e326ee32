/*
 * Binds a CategoryEntity to an upsert into cached_categories, with all five columns non-null.
 */
package com.crystal.player.data.local

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

class CategoryInsertAdapter : EntityInsertAdapter<CategoryEntity>() {
    /**
     * OR REPLACE makes a re-fetched category overwrite the existing row.
     */
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `cached_categories` (`accountKey`,`id`,`title`,`type`,`sortOrder`) VALUES (?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: CategoryEntity) {
        statement.bindText(1, entity.accountKey)
        statement.bindText(2, entity.id)
        statement.bindText(3, entity.title)
        statement.bindText(4, entity.type)
        // sortOrder is stored as a long and keeps the position used when listing categories.
        statement.bindLong(5, entity.sortOrder.toLong())
    }
}
