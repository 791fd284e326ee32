/*
 * Moshi model of a category, where id and title are required and alias and censored may be absent.
 */
package com.crystal.player.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Category(
    @param:Json(name = "id") val id: String,
    @param:Json(name = "title") val title: String,
    @param:Json(name = "alias") val alias: String? = null,
    @param:Json(name = "censored") val censored: Int? = null
)
