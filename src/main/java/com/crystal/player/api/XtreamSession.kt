/*
 * Holds Xtream credentials, a generation counter and a live format, and prints only the
 * generation.
 */
package com.crystal.player.api

import com.crystal.player.data.local.CacheAccountKey

data class XtreamSession(
    val serverUrl: String,
    val username: String,
    val password: String,
    val generation: Long = 0L,
    val liveFormat: String = "ts",
) {
    /**
     * Recomputed on each access from the URL and username, not the password.
     */
    val accountKey: String get() = CacheAccountKey.from(serverUrl, username)

    override fun toString(): String = "XtreamSession(generation=$generation)"
}
