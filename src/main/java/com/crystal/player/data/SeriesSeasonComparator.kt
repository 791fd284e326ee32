/*
 * Compares two seasons for sorting.
 */
package com.crystal.player.data

import com.crystal.player.model.SeriesSeason

// Orders seasons by number; non-positive numbers sort last
internal class SeriesSeasonComparator : Comparator<SeriesSeason> {
    override fun compare(o1: SeriesSeason, o2: SeriesSeason): Int {
        // Seasons 0 and -1 both map to Int.MAX_VALUE and compare equal, so 0, 2, 1 sorts as 1, 2,
        // 0.
        val n1 = o1.seasonNumber.takeIf { it > 0 } ?: Int.MAX_VALUE
        val n2 = o2.seasonNumber.takeIf { it > 0 } ?: Int.MAX_VALUE
        return compareValues(n1, n2)
    }
}
