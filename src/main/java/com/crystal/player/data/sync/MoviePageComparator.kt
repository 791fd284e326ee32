/*
 * Orders pairs by their integer first element ascending, ignoring the second component entirely.
 */
package com.crystal.player.data.sync

import kotlin.comparisons.compareValues

internal class MoviePageComparator<T> : Comparator<Pair<Int, T>> {
        override fun compare(a: Pair<Int, T>, b: Pair<Int, T>): Int =
            compareValues(a.first, b.first)
    }
