/*
 * Orders EPG programs by startTimestamp, earliest first, so a schedule can be sorted
 * chronologically.
 */
package com.crystal.player.data

import com.crystal.player.model.EpgProgram
import kotlin.comparisons.compareValues

class EpgStartTimeComparator : Comparator<EpgProgram> {
    override fun compare(left: EpgProgram, right: EpgProgram): Int {
        return compareValues(left.startTimestamp, right.startTimestamp)
    }
}
