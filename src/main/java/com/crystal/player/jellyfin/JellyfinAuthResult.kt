/*
 * Holds the outcome of a Jellyfin login attempt.
 */
package com.crystal.player.jellyfin

data class JellyfinAuthResult(
    val success: Boolean,
    val displayName: String? = null,
    val serverName: String? = null,
    val errorMessage: String? = null
)
