/*
 * Maps a profile JSON object onto Kotlin fields through Moshi, which generates the adapter at
 * build time.
 */
package com.crystal.player.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every field is nullable; blocked defaults to the string "0" when its key is absent, the others
 * to null.
 */
@JsonClass(generateAdapter = true)
data class Profile(
    @Json(name = "id") val id: String? = null,
    @Json(name = "name") val name: String? = null,
    @Json(name = "expire_billing_date") val expire_billing_date: String? = null,
    @Json(name = "blocked") val blocked: String? = "0",
    @Json(name = "fname") val fname: String? = null,
    @Json(name = "phone") val phone: String? = null,
    @Json(name = "tariff_plan") val tariffPlan: String? = null,
    @Json(name = "status") val status: Int? = null
)
