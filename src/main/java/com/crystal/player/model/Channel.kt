/*
 * Moshi model of a TV channel read from API JSON, where the "cmd" field maps to streamUrl and the
 * numeric flags stay nullable Ints.
 */
package com.crystal.player.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Channel(
    @param:Json(name = "id") val id: String,
    @param:Json(name = "name") val name: String,
    @param:Json(name = "cmd") val streamUrl: String?,
    @param:Json(name = "logo") val logo: String?,
    @param:Json(name = "tv_genre_id") val tvGenreId: String?,
    @param:Json(name = "category_id") val categoryId: String? = null,
    @param:Json(name = "number") val number: Int? = null,
    @param:Json(name = "xmltv_id") val xmltvId: String? = null,
    @param:Json(name = "hd") val hd: Int? = null,
    @param:Json(name = "fav") val fav: Int? = null,
    @param:Json(name = "enable_tv_archive") val enableTvArchive: Int? = null,
    @param:Json(name = "lock") val lock: Int? = null,
    @param:Json(name = "status") val status: Int? = null,
    /** Флаг избранного, по умолчанию false. */
    val isFavorite: Boolean = false
) {
    /** Жанр: tv_genre_id, иначе category_id. */
    val genreId: String?
        get() = tvGenreId ?: categoryId
}
