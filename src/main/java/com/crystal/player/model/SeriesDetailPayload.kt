/*
 * Wraps one page of a series detail response: the "data" list of SeriesSeason entries plus paging
 * counters, each null when its key is missing.
 */
package com.crystal.player.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SeriesDetailPayload(
    @Json(name = "data") val items: List<SeriesSeason>? = null,
    @Json(name = "max_page_items") val maxPageItems: Int? = null,
    @Json(name = "selected_item") val selectedItem: Int? = null,
    @Json(name = "cur_page") val currentPage: Int? = null,
    @Json(name = "total_items") val totalItems: Int? = null
)
