/*
 * Checks the Xtream credentials and live format, then authenticates a new session against the
 * configured server. On success it commits that session with the server's resolved format and
 * returns the profile; any other outcome is a failure Result.
 */
package com.crystal.player.data

import com.crystal.player.api.ProviderConfig
import com.crystal.player.api.XtreamSession
import com.crystal.player.model.Profile
import java.util.concurrent.CancellationException

suspend fun IptvRepository.connectSession(
    username: String,
    password: String,
    liveFormat: String,
): Result<Profile> {
    return try {
        // The username needs a non-whitespace character and is trimmed below, while the password
        // only needs to be non-empty, so its spaces are kept.
        if (!(username.isNotBlank() && password.isNotEmpty())) throw IllegalArgumentException("Enter your Xtream username and password")
        // Only "ts" and "m3u8" pass, so a bad format fails before any network call.
        if (!setOf("ts", "m3u8").contains(liveFormat)) throw IllegalArgumentException("Unsupported live stream format")
        val session = XtreamSession(
            serverUrl = ProviderConfig.serverUrl,
            username = username.trim(),
            password = password,
            generation = authManager.generation,
            liveFormat = liveFormat,
        )
        // The server may report a different live format than requested; commit the one it resolved.
        val (profile, resolvedFormat) = api.authenticate(session)
        authManager.commitSession(session.copy(liveFormat = resolvedFormat), profile)
        Result.success(profile)
    } catch (error: CancellationException) {
        // Cancellation is rethrown so the caller's coroutine still stops.
        throw error
    } catch (error: Exception) {
        Result.failure(error)
    }
}
