package com.crystal.player.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Paged catalog response of the form `{ "total_items": …, "data": [ … ] }`.
 */
@JsonClass(generateAdapter = true)
data class XtreamCatalogPage<T>(
    @Json(name = "data") val items: List<T>? = null,
    @Json(name = "total_items") val totalItems: Int? = null,
    @Json(name = "max_page_items") val maxPageItems: Int? = null,
    @Json(name = "selected_item") val selectedItem: String? = null,
    @Json(name = "cur_page") val currentPage: Int? = null,
)
