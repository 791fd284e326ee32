/*
 * Logs a user into a Jellyfin server, restores a saved session and logs out, keeping the settings
 * store and the client holder in step. login checks the URL, authenticates through a client with
 * no token, then gives that same client the returned token to fetch the server name before saving
 * the session. A successful login and each caught error invalidate the holder's cached client.
 * restoreSession probes the stored token with the holder's cached client and logs out on a 401.
 * Cancellation is always rethrown rather than turned into a result.
 */
package com.crystal.player.jellyfin

import android.util.Log

import java.util.concurrent.CancellationException

import javax.inject.Inject
import javax.inject.Singleton

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.ensureActive

import org.jellyfin.sdk.api.client.exception.ApiClientException
import org.jellyfin.sdk.api.client.exception.InvalidStatusException
import org.jellyfin.sdk.api.client.extensions.systemApi
import org.jellyfin.sdk.api.client.extensions.userApi
import org.jellyfin.sdk.model.api.AuthenticateUserByName

/**
 * Handles Jellyfin authentication and session management.
 * Login with server URL + username + password.
 */
@Singleton
class JellyfinAuthRepository @Inject constructor(
    private val settingsStore: JellyfinSettingsStore,
    private val apiClientHolder: JellyfinApiClientHolder
) {
    companion object {
        private const val TAG = "JellyfinAuth"
    }

    val isAuthenticated: Boolean
        get() = settingsStore.isConnected

    val displayName: String?
        get() = settingsStore.username

    val serverDisplayName: String?
        get() = settingsStore.serverName

    /**
     * Authenticate with username/password.
     * Returns success info or an error message.
     */
    suspend fun login(
        serverUrl: String,
        username: String,
        password: String
    ): JellyfinAuthResult {
        // The generation is read before any network call and passed to saveConnection as
        // expectedGeneration, which ties the save to the settings state seen when login began.
        val generation = settingsStore.getGeneration()
        val cleanUrl = serverUrl.trim().trimEnd('/')

        if (!cleanUrl.startsWith("http://") && !cleanUrl.startsWith("https://")) {
            return JellyfinAuthResult(
                success = false,
                errorMessage = "Invalid server URL. Must start with http:// or https://"
            )
        }

        return try {
            val api = apiClientHolder.createForServer(cleanUrl)

            val authResult by api.userApi.authenticateUserByName(
                AuthenticateUserByName(username = username, pw = password)
            )

            val token = authResult.accessToken
            val userId = authResult.user?.id?.toString()
            // Falls back to the typed username when the server returns no user name.
            val name = authResult.user?.name ?: username

            // A null or blank token or user id is reported as a failure; nothing is saved and the
            // cache is left as it was.
            if (token.isNullOrBlank() || userId.isNullOrBlank()) {
                JellyfinAuthResult(
                    success = false,
                    errorMessage = "Authentication succeeded but no token received."
                )
            } else {
                // Get server name (best effort)
                api.update(accessToken = token)
                // A failed name lookup never fails the login; any error other than cancellation
                // yields the default name.
                val serverName = try {
                    val systemInfo by api.systemApi.getPublicSystemInfo()
                    systemInfo.serverName ?: "Jellyfin Server"
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    "Jellyfin Server"
                }
                // Stops here if the coroutine was cancelled during the lookups, so a cancelled
                // login never saves credentials.
                coroutineContext.ensureActive()

                settingsStore.saveConnection(
                    expectedGeneration = generation,
                    url = cleanUrl,
                    name = name,
                    token = token,
                    user = userId,
                    server = serverName
                )
                // Drops the cached client so the next getClient call builds one for the new URL
                // and token.
                apiClientHolder.invalidate()

                Log.i(TAG, "Authenticated as $name on $serverName")
                JellyfinAuthResult(success = true, displayName = name, serverName = serverName)
            }
        } catch (e: InvalidStatusException) {
            Log.w(TAG, "Auth failed with status ${e.status}")
            // Only 401 gets the credential message; for example, 500 gives "Server returned error
            // 500.".
            val msg = when (e.status) {
                401 -> "Invalid username or password."
                else -> "Server returned error ${e.status}."
            }
            apiClientHolder.invalidate()
            JellyfinAuthResult(success = false, errorMessage = msg)
        } catch (e: ApiClientException) {
            Log.e(TAG, "API client error during auth")
            apiClientHolder.invalidate()
            JellyfinAuthResult(success = false, errorMessage = "Connection failed: ${e.message ?: "Unknown error"}")
        } catch (e: Exception) {
            // Coroutine cancellation arrives as a CancellationException and must propagate instead
            // of becoming a failed result.
            if (e is CancellationException) throw e
            Log.e(TAG, "Unexpected error during auth")
            apiClientHolder.invalidate()
            JellyfinAuthResult(
                success = false,
                errorMessage = "Could not connect to server. Check the URL and try again."
            )
        }
    }

    fun logout() {
        settingsStore.clear()
        apiClientHolder.invalidate()
        Log.i(TAG, "Logged out and cleared Jellyfin session")
    }

    /**
     * Try to restore a previous session.
     * Returns true if the session is still valid.
     */
    suspend fun restoreSession(): Boolean {
        // Without a stored connection no network call is made.
        if (!settingsStore.isConnected) return false

        return try {
            // A null client from the holder also counts as no session.
            val api = apiClientHolder.getClient() ?: return false
            val currentUser by api.userApi.getCurrentUser()
            Log.i(TAG, "Session restored for ${currentUser.name}")
            true
        } catch (e: InvalidStatusException) {
            // Only a 401 clears the stored session; other statuses and network errors keep it, so
            // an offline server does not log the user out.
            if (e.status == 401) {
                Log.w(TAG, "Stored token expired, clearing session")
                logout()
            }
            false
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.w(TAG, "Could not restore session (server may be offline)")
            false
        }
    }
}
