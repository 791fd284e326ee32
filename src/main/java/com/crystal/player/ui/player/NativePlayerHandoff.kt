/*
 * Tracks opaque tokens for players in use in one synchronized set, so a caller can suspend until
 * all are released; shared is the process-wide instance.
 */
package com.crystal.player.ui.player

import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

class NativePlayerHandoff {
    private val players = mutableSetOf<Any>()

    @Synchronized
    fun acquirePlayer(): Any {
        // Each call makes a fresh object, so tokens never collide, and releasing one twice does
        // nothing.
        val token = Any()
        players += token
        return token
    }

    @Synchronized
    fun releasePlayer(token: Any) {
        players -= token
    }

    @Synchronized
    fun hasPlayers(): Boolean = players.isNotEmpty()

    // Polls until every acquired player is released; false if the timeout elapses first.
    suspend fun awaitPlayerRelease(timeoutMs: Long = 10_000L): Boolean =
        withTimeoutOrNull(timeoutMs) {
            while (hasPlayers()) {
                delay(25)
            }
            true
        } ?: false

    companion object {
        val shared = NativePlayerHandoff()
    }
}
