/*
 * Detects a stalled initial sync by timing how long the combined cache-check flag, status and
 * stage have stayed unchanged. Call stalled repeatedly with the current state, because each change
 * restarts the clock and completion clears it.
 */
package com.crystal.player.diagnostics

class InitialSyncProgress(
    private val timeoutMs: Long = 120_000L,
    private val activeSyncTimeoutMs: Long = timeoutMs,
) {
    private var key: String? = null
    private var changedAt = 0L

    fun waitTimeoutMs(checkingCache: Boolean, status: String): Long =
        if (!checkingCache && status == "SYNCING") activeSyncTimeoutMs else timeoutMs

    fun stalled(
        now: Long,
        complete: Boolean,
        checkingCache: Boolean,
        status: String,
        stage: String?,
    ): Boolean {
        if (complete) {
            key = null
            return false
        }
        val currentKey = "$checkingCache:$status:$stage"
        if (currentKey != key) {
            key = currentKey
            changedAt = now
        }
        // Only cache checking or the IDLE and SYNCING statuses can ever count as stalled.
        val idle = checkingCache || status in setOf("IDLE", "SYNCING")
        return idle && now - changedAt >= waitTimeoutMs(checkingCache, status)
    }
}
