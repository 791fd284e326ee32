/*
 * Checks InitialSyncProgress.stalled, which reports a stall only when an unchanged pending state
 * has lasted timeoutMs. Each call passes the current time and the load's state, and a change of
 * state restarts the clock. Status ERROR and a complete load never count as stalls, however long
 * they last.
 */
package com.crystal.player.diagnostics

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class InitialSyncProgressTest {
    @Test
    fun onlyAnUnchangedPendingLoadStallsAndEachChangeRestartsTheClock() {
        val progress = InitialSyncProgress(timeoutMs = 1_000)
        assertFalse(progress.stalled(0, complete = false, checkingCache = true, status = "IDLE", stage = null))
        // 1,000 ms after the first call with nothing changed, the stall is reported, so reaching
        // the limit exactly is enough.
        assertTrue(progress.stalled(1_000, complete = false, checkingCache = true, status = "IDLE", stage = null))

        // A new stage is progress.
        assertFalse(progress.stalled(1_500, complete = false, checkingCache = false, status = "SYNCING", stage = "MOVIES"))
        // 1,000 ms after the change at 1,500, the same state stalls again.
        assertTrue(progress.stalled(2_500, complete = false, checkingCache = false, status = "SYNCING", stage = "MOVIES"))

        // A failed or finished load is never a stall.
        assertFalse(progress.stalled(3_000, complete = false, checkingCache = false, status = "ERROR", stage = "MOVIES"))
        // ERROR is still not a stall at 9,000, 6,000 ms later.
        assertFalse(progress.stalled(9_000, complete = false, checkingCache = false, status = "ERROR", stage = "MOVIES"))
        assertFalse(progress.stalled(20_000, complete = true, checkingCache = false, status = "IDLE", stage = "COMPLETE"))
    }
}
