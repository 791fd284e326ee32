/*
 * Sorts series by title in ascending order, ignoring case.
 */
package com.crystal.player.ui.vod

import com.crystal.player.model.Series
import kotlin.comparisons.compareValues

private class SeriesTitleAscComparator : Comparator<Series> {
    override fun compare(a: Series, b: Series): Int {
        // Trimming and lowercasing makes " Bravo" and "bravo" compare equal.
        val ak = a.title.trim().lowercase()
        val bk = b.title.trim().lowercase()
        return compareValues(ak, bk)
    }
}
