package com.crystal.player.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** Конверт ответа API: { "js": T }. */
@JsonClass(generateAdapter = true)
data class ApiResult<T>(
    @Json(name = "js") val data: T? = null
)
