/*
 * Orders pairs by their Long second value, largest first, and ignores the first values.
 */
package com.crystal.player.ui.vod

internal class PairSecondDescending : Comparator<Pair<*, Long>> {
    override fun compare(a: Pair<*, Long>, b: Pair<*, Long>): Int = compareValues(b.second, a.second)
}
