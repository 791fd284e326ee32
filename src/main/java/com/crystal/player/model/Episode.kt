/*
 * Decodes one series entry with Moshi and works out its season and episode numbers and whether it
 * is a playable stream or a season grouping.
 */
package com.crystal.player.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Episode(
    @Json(name = "id") val id: String,
    @Json(name = "name") val title: String,
    @Json(name = "cmd") val streamUrl: String?,
    // Both key variants are mapped; seasonNumber / episodeNumber prefer the *_number ones
    @Json(name = "season_num") val seasonNumberAlias: Int? = null,
    @Json(name = "season_number") val seasonNumberField: Int? = null,
    @Json(name = "episode_num") val episodeNumberAlias: Int? = null,
    @Json(name = "episode_number") val episodeNumberField: Int? = null,
    @Json(name = "type") val type: String? = null
) {
    /**
     * Falls back to 0 when neither key is present; for example, season_num 2 alone gives 2.
     */
    val seasonNumber: Int get() = seasonNumberField ?: seasonNumberAlias ?: 0
    val episodeNumber: Int get() = episodeNumberField ?: episodeNumberAlias ?: 0
    
    /**
     * A season needs a null or empty cmd plus either a title containing Season in any case or type
     * season.
     */
    fun isSeason(): Boolean = streamUrl.isNullOrEmpty() && (title.contains("Season", ignoreCase = true) || type == "season")
    /**
     * Any non-empty cmd counts as playable, so an entry with no cmd and no season marker is
     * neither playable nor a season.
     */
    fun isPlayable(): Boolean = !streamUrl.isNullOrEmpty()
}
