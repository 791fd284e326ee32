/*
 * Decodes a season or episode record from JSON through a generated Moshi adapter, with every key
 * optional because the server may send any of several alternative keys. Computed properties take
 * the first non-null alternative, so callers can read one id, number, poster or synopsis. The
 * container test and isLikelyEpisode then sort a record into a season holder or a playable
 * episode.
 */
package com.crystal.player.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every parameter defaults to null, so a missing key decodes to null instead of failing.
 */
@JsonClass(generateAdapter = true)
data class SeriesSeason(
    @Json(name = "id") val id: String? = null,
    @Json(name = "movie_id") val movieId: String? = null,
    @Json(name = "video_id") val videoId: String? = null,
    @Json(name = "season_id") val seasonId: Int? = null,
    @Json(name = "name") val name: String? = null,
    @Json(name = "title") val title: String? = null,
    @Json(name = "series_number") val seriesNumber: String? = null,
    @Json(name = "season_number") val seasonNumberField: Int? = null,
    @Json(name = "season_num") val seasonNumberAlias: Int? = null,
    @Json(name = "episode_number") val episodeNumberField: Int? = null,
    @Json(name = "episode_num") val episodeNumberAlias: Int? = null,
    @Json(name = "cmd") val cmd: String? = null,
    @Json(name = "screenshot_uri") val screenshotUri: String? = null,
    @Json(name = "screenshot") val screenshot: String? = null,
    @Json(name = "description") val description: String? = null,
    @Json(name = "plot") val plot: String? = null,
    @Json(name = "series") val episodes: List<Int>? = null,
    @Json(name = "is_season") val isSeasonFlag: Int? = null,
    @Json(name = "is_series") val isSeriesFlag: Int? = null,
    @Json(name = "type") val type: String? = null,
    @Json(name = "category_id") val categoryId: String? = null,
    @Json(name = "is_hls") val isHls: Int? = null,
    @Json(name = "container_extension") val containerExtension: String? = null,
    @Json(name = "extension") val extension: String? = null,
    @Json(name = "added") val added: String? = null,
    @Json(name = "tmdb_id") val tmdbId: String? = null,
    @Json(name = "year") val year: String? = null
) {
    // Yields an empty string when all three ids are absent, and seasonNumber's digit filter turns
    // that into no number.
    val rawId: String get() = id ?: movieId ?: videoId ?: ""
    
    // Falls back to the digits of the series number, the raw id and finally the title or name
    val seasonNumber: Int get() = seasonNumberField ?: seasonNumberAlias ?: seasonId ?: seriesNumber?.substringAfter(':', seriesNumber)?.filter { it.isDigit() }?.toIntOrNull() ?: rawId.substringAfter(':', rawId).filter { it.isDigit() }.toIntOrNull() ?: (title ?: name)?.filter { it.isDigit() }?.toIntOrNull() ?: 0
    
    // With no title or name and series_number "12:3", seasonNumber is 3, giving "Season 3"; if it
    // is 0 the title is just "Season".
    val displayTitle: String get() = title ?: name ?: if (seasonNumber > 0) "Season $seasonNumber" else "Season"
    
    val poster: String? get() = screenshotUri ?: screenshot
    val synopsis: String? get() = description ?: plot
    val hasEpisodeList: Boolean get() = !episodes.isNullOrEmpty()
    // Without explicit fields, "12:3" gives 3; without a colon every digit counts, so "E05" gives
    // 5.
    val episodeNumber: Int? get() = episodeNumberField ?: episodeNumberAlias ?: seriesNumber?.substringAfter(':', seriesNumber)?.filter { it.isDigit() }?.toIntOrNull()
    
    // A blank or missing cmd alone is enough to mark a record as a container, so no episode is
    // ever reported without a playable command.
    val looksLikeSeasonContainer: Boolean get() = (isSeasonFlag == 1) || type.equals("season", true) || hasEpisodeList || cmd.isNullOrBlank()
    fun isLikelyEpisode(): Boolean = !looksLikeSeasonContainer && !cmd.isNullOrBlank()
}
