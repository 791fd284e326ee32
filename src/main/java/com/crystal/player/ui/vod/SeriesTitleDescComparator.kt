/*
 * Sorts series by title in descending, case-insensitive order.
 */
package com.crystal.player.ui.vod

import com.crystal.player.model.Series
import kotlin.comparisons.compareValues

private class SeriesTitleDescComparator : Comparator<Series> {
    override fun compare(a: Series, b: Series): Int {
        val ak = a.title.trim().lowercase()
        val bk = b.title.trim().lowercase()
        // Swapping the arguments reverses the order, so "b" comes before "a".
        return compareValues(bk, ak)
    }
}
