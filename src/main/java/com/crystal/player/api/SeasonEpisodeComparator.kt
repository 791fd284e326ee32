/*
 * Orders episode references by ascending episode number; equal numbers compare as equal.
 */
package com.crystal.player.api

import com.crystal.player.model.SeriesEpisodeRef

class SeasonEpisodeComparator : Comparator<SeriesEpisodeRef> {
    override fun compare(a: SeriesEpisodeRef, b: SeriesEpisodeRef): Int = a.episodeNumber.compareTo(b.episodeNumber)
}
