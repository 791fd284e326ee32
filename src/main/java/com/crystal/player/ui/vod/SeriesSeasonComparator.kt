/*
 * Orders seasons by ascending season number.
 */
package com.crystal.player.ui.vod

import com.crystal.player.model.SeriesSeason
import kotlin.comparisons.compareValues

private class SeriesSeasonComparator : Comparator<SeriesSeason> {
    override fun compare(a: SeriesSeason, b: SeriesSeason): Int {
        // Seasons without a positive number are sorted last.
        val ak = a.seasonNumber.takeIf { it > 0 } ?: Int.MAX_VALUE
        val bk = b.seasonNumber.takeIf { it > 0 } ?: Int.MAX_VALUE
        return compareValues(ak, bk)
    }
}
