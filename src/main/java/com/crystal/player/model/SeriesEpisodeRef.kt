/*
 * Models one episode with its season position and three optional stream sources, parsed through a
 * generated Moshi adapter.
 */
package com.crystal.player.model

import com.squareup.moshi.JsonClass

/** Episode reference listed in [SeriesInfo.episodes]. */
@JsonClass(generateAdapter = true)
data class SeriesEpisodeRef(
    val id: String,
    val seasonId: String,
    val seasonNumber: Int,
    val episodeNumber: Int,
    val title: String,
    val streamCommand: String? = null,
    val directUrl: String? = null,
    val seasonCommand: String? = null,
) {
    /**
     * True if any source is non-blank; whitespace-only values count as missing.
     */
    val isPlayable: Boolean
        get() = !directUrl.isNullOrBlank() || !streamCommand.isNullOrBlank() ||
            !seasonCommand.isNullOrBlank()
}
