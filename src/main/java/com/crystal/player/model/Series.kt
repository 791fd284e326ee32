/*
 * Holds one series record that a Moshi-generated adapter decodes from portal JSON, mapping
 * snake_case keys onto properties. Only id and name are required. Every other field defaults to
 * null when its key is absent, except isFavorite, which defaults to false. The computed getters
 * resolve fields that overlap.
 */
package com.crystal.player.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A series entry as returned by the portal API.
 */
@JsonClass(generateAdapter = true)
data class Series(
    @Json(name = "id")            val id: String,
    @Json(name = "name")          val title: String,
    @Json(name = "screenshot_uri") val screenshotUri: String? = null,
    @Json(name = "screenshot")    val screenshot: String? = null,
    @Json(name = "description")   val description: String? = null,
    @Json(name = "plot")          val plot: String? = null,
    @Json(name = "category_id")   val categoryId: String? = null,
    @Json(name = "cat_genre_id_1") val catGenreId1: String? = null,
    @Json(name = "genre_id")      val genreId: String? = null,
    @Json(name = "genres_str")    val genresStr: String? = null,
    @Json(name = "year")          val year: String? = null,
    @Json(name = "rating_imdb")   val ratingImdb: String? = null,
    @Json(name = "director")      val director: String? = null,
    @Json(name = "actors")        val actors: String? = null,
    @Json(name = "added")         val added: String? = null,
    @Json(name = "last_watch")    val lastWatch: String? = null,
    @Json(name = "hd")            val hd: Int? = null,
    @Json(name = "fav")           val fav: Int? = null,
    @Json(name = "lock")          val lock: Int? = null,
    @Json(name = "status")        val status: Int? = null,
    val isFavorite: Boolean = false
) {
    /**
     * Falls back to screenshot only when screenshotUri is null, so a blank screenshotUri is still
     * returned as is.
     */
    val poster: String?
        get() = (screenshotUri ?: screenshot)

    /**
     * Uses plot only when description is null. A blank description is returned unchanged.
     */
    val synopsis: String?
        get() = (description ?: plot)

    // First id that is neither blank nor "0", in order of preference
    val effectiveCategoryId: String?
        get() = listOf(categoryId, catGenreId1, genreId)
            .firstOrNull { !it.isNullOrBlank() && it != "0" }
}
