/*
 * Orders EPG programs by ascending start timestamp; equal timestamps compare as equal.
 */
package com.crystal.player.api

import com.crystal.player.model.EpgProgram

class EpgStartComparator : Comparator<EpgProgram> {
    override fun compare(a: EpgProgram, b: EpgProgram): Int = a.startTimestamp.compareTo(b.startTimestamp)
}
