/*
 * Bundles a series' details, seasons and episodes; every field has a default, so an empty instance
 * is valid.
 */
package com.crystal.player.model

data class SeriesInfo(
    val needsRefresh: Boolean = false,
    val info: Series? = null,
    val detail: SeriesDetailPayload? = null,
    val seasons: List<SeriesSeason> = emptyList(),
    val episodes: List<SeriesEpisodeRef> = emptyList(),
    val isFlat: Boolean = false,
)
