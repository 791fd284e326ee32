/*
 * Holds one electronic programme guide entry decoded by Moshi, mapping the JSON keys to Kotlin
 * names; both the string times and the numeric start and stop timestamps are kept as received.
 */
package com.crystal.player.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With the generated adapter, an absent key keeps its default, so the timestamps read 0 and the
 * title stays empty.
 */
@JsonClass(generateAdapter = true)
data class EpgProgram(
    @Json(name = "id") val id: String? = null,
    @Json(name = "t_time") val startTime: String? = null,
    @Json(name = "t_time_to") val endTime: String? = null,
    @Json(name = "start_timestamp") val startTimestamp: Long = 0,
    @Json(name = "stop_timestamp") val stopTimestamp: Long = 0,
    @Json(name = "duration") val duration: Int? = null,
    @Json(name = "name") val title: String = "",
    @Json(name = "descr") val description: String? = null,
    @Json(name = "category") val category: String? = null,
    @Json(name = "time") val time: String? = null,
    @Json(name = "time_to") val timeTo: String? = null
)
