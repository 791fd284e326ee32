/*
 * Orders pairs by their integer first element ascending; equal keys compare as zero.
 */
package com.crystal.player.data.sync

import kotlin.comparisons.compareValues

internal class SeriesPageComparator<T> : Comparator<Pair<Int, T>> {
        override fun compare(a: Pair<Int, T>, b: Pair<Int, T>): Int =
            compareValues(a.first, b.first)
    }
