/*
 * Stores one Jellyfin server connection (URL, username, access token, user id and server name) in
 * SecurePreferences and guards writes with an in-memory generation counter. A caller reads
 * getGeneration before a login and passes that value to saveConnection. If clear or another save
 * has bumped the counter in the meantime, the write is rejected with CancellationException.
 * snapshot and connection read the stored fields back and return something only when every field
 * they need is present.
 */
package com.crystal.player.jellyfin

import android.content.Context
import com.crystal.player.util.SecurePreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class JellyfinSettingsStore @Inject constructor(
    @ApplicationContext private val context: Context
) {
    companion object {
        private const val KEY_SERVER_URL = "jf_server_url"
        private const val KEY_USERNAME = "jf_username"
        private const val KEY_ACCESS_TOKEN = "jf_access_token"
        private const val KEY_USER_ID = "jf_user_id"
        private const val KEY_SERVER_NAME = "jf_server_name"
    }

    private val prefs = SecurePreferences.open(context, "jellyfin_settings")

    /**
     * Starts at 0 in every process and is never persisted. Each successful saveConnection and each
     * clear increases it by one.
     */
    private var epoch = 0L

    @Synchronized
    fun getGeneration(): Long = epoch

    @Synchronized
    fun saveConnection(expectedGeneration: Long, url: String, name: String, token: String, user: String, server: String) {
        // For example, a caller reads generation 0, then clear raises it to 1, so a later
        // saveConnection(0, ...) throws and the cleared session is not written back.
        if (expectedGeneration != epoch) throw CancellationException("Jellyfin session changed")
        // commit writes synchronously and returns false on failure, so check throws
        // IllegalStateException and epoch is left unchanged.
        check(prefs.edit()
            .putString(KEY_SERVER_URL, url)
            .putString(KEY_USERNAME, name)
            .putString(KEY_ACCESS_TOKEN, token)
            .putString(KEY_USER_ID, user)
            .putString(KEY_SERVER_NAME, server)
            .commit()) { "Unable to save Jellyfin session" }
        epoch++
    }

    @Synchronized
    fun snapshot(): JellyfinConnection? {
        // Returns null if the URL, token or user id is missing, but username and server name are
        // not required.
        val url = prefs.getString(KEY_SERVER_URL, null) ?: return null
        val token = prefs.getString(KEY_ACCESS_TOKEN, null) ?: return null
        val user = prefs.getString(KEY_USER_ID, null) ?: return null
        return JellyfinConnection(url, token, user)
    }

    @Synchronized
    fun connection(): Pair<String, String>? {
        val url = prefs.getString(KEY_SERVER_URL, null) ?: return null
        val token = prefs.getString(KEY_ACCESS_TOKEN, null) ?: return null
        return url to token
    }

    var serverUrl: String?
        get() = prefs.getString(KEY_SERVER_URL, null)
        set(value) = prefs.edit().putString(KEY_SERVER_URL, value?.trimEnd('/')).apply()

    var username: String?
        get() = prefs.getString(KEY_USERNAME, null)
        set(value) = prefs.edit().putString(KEY_USERNAME, value).apply()

    var accessToken: String?
        get() = prefs.getString(KEY_ACCESS_TOKEN, null)
        set(value) = prefs.edit().putString(KEY_ACCESS_TOKEN, value).apply()

    var userId: String?
        get() = prefs.getString(KEY_USER_ID, null)
        set(value) = prefs.edit().putString(KEY_USER_ID, value).apply()

    var serverName: String?
        get() = prefs.getString(KEY_SERVER_NAME, null)
        set(value) = prefs.edit().putString(KEY_SERVER_NAME, value).apply()

    /**
     * Unlike snapshot, this also treats blank strings as not connected.
     */
    val isConnected: Boolean
        get() = !accessToken.isNullOrBlank() && !serverUrl.isNullOrBlank() && !userId.isNullOrBlank()

    @Synchronized
    fun clear() {
        // Raising the counter before the removal makes any saveConnection still holding the old
        // generation fail.
        epoch++
        prefs.edit()
            .remove(KEY_ACCESS_TOKEN)
            .remove(KEY_USER_ID)
            .remove(KEY_SERVER_NAME)
            .remove(KEY_USERNAME)
            .remove(KEY_SERVER_URL)
            .apply()
    }
}
