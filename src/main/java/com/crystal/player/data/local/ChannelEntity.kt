/*
 * Holds one channel's data under an account key; nullable fields may be absent.
 */
package com.crystal.player.data.local

import androidx.room.Entity

@Entity(tableName = "cached_channels", primaryKeys = ["accountKey", "id"])
data class ChannelEntity(
    val accountKey: String,
    val id: String,
    val name: String,
    val streamUrl: String?,
    val logo: String?,
    val tvGenreId: String?,
    val number: Int?,
    val xmltvId: String?,
    val isFavorite: Int,
)
