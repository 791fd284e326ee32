/*
 * Holds one movie entry that Moshi decodes from JSON whose keys differ from the Kotlin property
 * names. It then derives display values from those fields: a poster from two image fields, a
 * synopsis, and a category id chosen from three fallbacks.
 */
package com.crystal.player.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Movie(
    @Json(name = "id") val id: String,
    @Json(name = "name") val title: String,
    @Json(name = "screenshot_uri") val screenshotUri: String? = null,
    @Json(name = "screenshot") val screenshot: String? = null,
    @Json(name = "description") val description: String? = null,
    @Json(name = "cmd") val streamUrl: String? = null,
    @Json(name = "category_id") val categoryId: String? = null,
    @Json(name = "cat_genre_id_1") val catGenreId1: String? = null,
    @Json(name = "genre_id") val genreId: String? = null,
    @Json(name = "added") val added: String? = null,
    @Json(name = "year") val year: String? = null,
    @Json(name = "rating_imdb") val ratingImdb: String? = null,
    @Json(name = "director") val director: String? = null,
    @Json(name = "actors") val actors: String? = null,
    @Json(name = "genres_str") val genresStr: String? = null,
    @Json(name = "time") val duration: String? = null,
    @Json(name = "hd") val hd: Int? = null,
    @Json(name = "fav") val fav: Int? = null,
    @Json(name = "lock") val lock: Int? = null,
    @Json(name = "status") val status: Int? = null,
    val isFavorite: Boolean = false
) {
    /**
     * Uses screenshotUri and falls back to screenshot only when it is null, so an empty
     * screenshotUri is still returned.
     */
    val poster: String?
        get() = screenshotUri ?: screenshot

    val synopsis: String?
        get() = description

    // First usable id among category, genre category and genre; blank and "0" count as missing.
    val effectiveCategoryId: String?
        get() = categoryId?.takeIf { it.isNotBlank() && it != "0" }
            ?: catGenreId1?.takeIf { it.isNotBlank() && it != "0" }
            ?: genreId?.takeIf { it.isNotBlank() && it != "0" }
}
