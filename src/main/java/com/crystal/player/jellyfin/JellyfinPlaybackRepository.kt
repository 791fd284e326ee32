/*
 * Plays Jellyfin items through the SDK: the direct stream URL and the authorization header that
 * goes with it, the saved resume position, and the playback reports (start, progress, stop,
 * played). Reports and resume reads use a client for the session they began under
 * (JellyfinApiClientHolder.clientForSession), so nothing reaches an account that has since
 * changed; then they do nothing.
 */
package com.crystal.player.jellyfin

import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import org.jellyfin.sdk.api.client.extensions.playStateApi
import org.jellyfin.sdk.api.client.extensions.userLibraryApi
import org.jellyfin.sdk.api.client.extensions.videosApi
import org.jellyfin.sdk.api.client.util.AuthorizationHeaderBuilder
import org.jellyfin.sdk.model.api.PlayMethod
import org.jellyfin.sdk.model.api.PlaybackOrder
import org.jellyfin.sdk.model.api.PlaybackProgressInfo
import org.jellyfin.sdk.model.api.PlaybackStartInfo
import org.jellyfin.sdk.model.api.PlaybackStopInfo
import org.jellyfin.sdk.model.api.RepeatMode

@Singleton
class JellyfinPlaybackRepository @Inject constructor(
    private val clientHolder: JellyfinApiClientHolder,
    private val settingsStore: JellyfinSettingsStore,
) {
    private fun client() = clientHolder.getClient() ?: throw IllegalStateException("Jellyfin is not connected")

    /** The address carries the session's key (Jellyfin's api_key), since libVLC sends no custom headers. */
    fun getDirectPlayUrl(itemId: UUID): String {
        val client = client()
        val url = client.videosApi.getVideoStreamUrl(itemId = itemId, static = true)
        return url + (if ('?' in url) "&" else "?") + "api_key=" + client.accessToken
    }

    /** The authorization header, only for URLs on the connected server. */
    fun playbackHeaders(streamUrl: String): Map<String, String> {
        val client = clientHolder.getClient() ?: return emptyMap()
        if (!streamUrl.startsWith(client.baseUrl.orEmpty().trimEnd('/') + "/")) return emptyMap()
        return mapOf(
            "Authorization" to AuthorizationHeaderBuilder.buildHeader(
                client.clientInfo.name,
                client.clientInfo.version,
                client.deviceInfo.id,
                client.deviceInfo.name,
                client.accessToken,
            ),
        )
    }

    fun getSessionKey(): String? = settingsStore.snapshot()?.key

    suspend fun getResumePositionMs(itemId: UUID, sessionKey: String?): Long? {
        val client = clientHolder.clientForSession(sessionKey) ?: return null
        val ticks = client.userLibraryApi.getItem(itemId = itemId).content.userData?.playbackPositionTicks
        return ticks?.div(TICKS_PER_MS)?.takeIf { it > 0 }
    }

    suspend fun reportPlaybackStart(itemId: UUID, positionMs: Long, sessionKey: String?) {
        val client = clientHolder.clientForSession(sessionKey) ?: return
        client.playStateApi.reportPlaybackStart(
            PlaybackStartInfo(
                canSeek = true, itemId = itemId, isPaused = false, isMuted = false,
                positionTicks = positionMs * TICKS_PER_MS, playMethod = PlayMethod.DIRECT_PLAY,
                repeatMode = RepeatMode.REPEAT_NONE, playbackOrder = PlaybackOrder.DEFAULT,
            ),
        )
    }

    suspend fun reportPlaybackProgress(itemId: UUID, positionMs: Long, paused: Boolean, sessionKey: String?) {
        val client = clientHolder.clientForSession(sessionKey) ?: return
        client.playStateApi.reportPlaybackProgress(
            PlaybackProgressInfo(
                canSeek = true, itemId = itemId, isPaused = paused, isMuted = false,
                positionTicks = positionMs * TICKS_PER_MS, playMethod = PlayMethod.DIRECT_PLAY,
                repeatMode = RepeatMode.REPEAT_NONE, playbackOrder = PlaybackOrder.DEFAULT,
            ),
        )
    }

    suspend fun reportPlaybackStopped(itemId: UUID, positionMs: Long, sessionKey: String?) {
        val client = clientHolder.clientForSession(sessionKey) ?: return
        client.playStateApi.reportPlaybackStopped(
            PlaybackStopInfo(itemId = itemId, positionTicks = positionMs * TICKS_PER_MS, failed = false),
        )
    }

    suspend fun markPlayed(itemId: UUID, sessionKey: String?) {
        val client = clientHolder.clientForSession(sessionKey) ?: return
        client.playStateApi.markPlayedItem(itemId = itemId)
    }

    private companion object {
        const val TICKS_PER_MS = 10_000L
    }
}
