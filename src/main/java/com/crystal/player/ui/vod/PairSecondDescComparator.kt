/*
 * Orders pairs by their Long second value, largest first, ignoring the first value.
 */
package com.crystal.player.ui.vod

import kotlin.comparisons.compareValues

private class PairSecondDescComparator : Comparator<Pair<Any?, Long>> {
    override fun compare(a: Pair<Any?, Long>, b: Pair<Any?, Long>): Int {
        return compareValues(b.second, a.second)
    }
}
