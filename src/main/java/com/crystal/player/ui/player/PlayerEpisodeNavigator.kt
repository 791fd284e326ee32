/*
 * Finds the neighbouring episode by id in an ordered list, returning null for a null id, an empty
 * list, a missing id or either end.
 */
package com.crystal.player.ui.player

import com.crystal.player.model.SeriesEpisodeRef

object PlayerEpisodeNavigator {
    fun getNextEpisode(
        currentEpisodeId: String?,
        episodes: List<SeriesEpisodeRef>,
    ): SeriesEpisodeRef? {
        if (currentEpisodeId == null || episodes.isEmpty()) return null
        val index = episodes.indexOfFirst { it.id == currentEpisodeId }
        // The range stops before lastIndex, so the final episode and a not-found index of -1 both
        // give null.
        return if (index in 0 until episodes.lastIndex) episodes[index + 1] else null
    }

    fun getPreviousEpisode(
        currentEpisodeId: String?,
        episodes: List<SeriesEpisodeRef>,
    ): SeriesEpisodeRef? {
        if (currentEpisodeId == null || episodes.isEmpty()) return null
        val index = episodes.indexOfFirst { it.id == currentEpisodeId }
        return if (index > 0 && index < episodes.size) episodes[index - 1] else null
    }
}
