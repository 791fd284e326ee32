/*
 * Supplies Jellyfin API clients built from the stored connection settings. getClient keeps one
 * cached client and reuses it while the stored URL and token pair is unchanged, rebuilding it
 * otherwise; invalidate empties that cache so the next getClient call rebuilds it. The other two
 * methods build a fresh client on every call and never read or write the cache.
 */
package com.crystal.player.jellyfin

import javax.inject.Singleton

import org.jellyfin.sdk.Jellyfin
import org.jellyfin.sdk.api.client.ApiClient

/**
 * Holds the current ApiClient instance, thread-safe.
 * Recreates the client when the connection settings change.
 */
@Singleton
class JellyfinApiClientHolder(
    private val jellyfin: Jellyfin,
    private val settingsStore: JellyfinSettingsStore
) {
    private var connection: Pair<String, String>? = null
    @Volatile private var _client: ApiClient? = null

    /** Returns the current ApiClient, or null if not connected. */
    @Synchronized
    fun getClient(): ApiClient? {
        val desired = settingsStore.connection()
        // With no stored connection the cache is emptied too, so callers get null until settings
        // appear again.
        if (desired == null) {
            _client = null
            connection = null
            return null
        }

        // Pair equality compares both URL and token, so a new token for the same server also
        // forces a new client.
        if (connection == desired && _client != null) {
            return _client
        }

        val client = jellyfin.createApi(
            baseUrl = desired.first,
            accessToken = desired.second
        )
        connection = desired
        _client = client
        return client
    }

    /** Build a one-off client for the stored session, only if its key matches [expectedKey]. */
    fun clientForSession(expectedKey: String?): ApiClient? {
        val snapshot = settingsStore.snapshot() ?: return null
        // Returns null unless the stored key equals expectedKey exactly.
        if (snapshot.key != expectedKey) return null
        return jellyfin.createApi(
            baseUrl = snapshot.url,
            accessToken = snapshot.token
        )
    }

    /** Build a one-off client without an access token for the given server URL. */
    fun createForServer(serverUrl: String): ApiClient =
        jellyfin.createApi(baseUrl = serverUrl)

    @Synchronized
    fun invalidate() {
        connection = null
        _client = null
    }
}
