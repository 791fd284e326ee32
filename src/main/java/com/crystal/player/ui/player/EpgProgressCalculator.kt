/*
 * Turns a programme's start and stop seconds into a progress fraction.
 */
package com.crystal.player.ui.player

object EpgProgressCalculator {
    fun calculateEpgProgress(startTimestamp: Long, stopTimestamp: Long, currentTimestampSeconds: Long): Float {
        val durationSeconds = stopTimestamp - startTimestamp
        if (durationSeconds <= 0) return 0f
        val elapsedSeconds = currentTimestampSeconds - startTimestamp
        // For example, start 1000, stop 4600 and now 2800 give 1800/3600 = 0.5. Times before start
        // clamp to 0 and times after stop clamp to 1.
        return (elapsedSeconds.toFloat() / durationSeconds.toFloat()).coerceIn(0f, 1f)
    }
}
