/*
 * Decides which request headers may accompany a URL and turns a typed server address into a base
 * URL. headersFor uses sameOrigin to drop credential-bearing headers for other origins.
 */
package com.crystal.player.api

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object OriginPolicy {
    private val sensitive = setOf(
        "authorization",
        "cookie",
        "proxy-authorization",
        "x-emby-token",
        "referer",
        "x-user-agent"
    )

    fun sameOrigin(a: String, b: String): Boolean {
        val left = a.toHttpUrlOrNull() ?: return false
        val right = b.toHttpUrlOrNull() ?: return false
        return left.scheme == right.scheme &&
            left.host == right.host &&
            left.port == right.port
    }

    fun headersFor(
        url: String,
        origin: String,
        headers: Map<String, String>
    ): Map<String, String> =
        if (sameOrigin(url, origin)) headers
        else headers.filterNot { it.key.lowercase() in sensitive }

    fun xtreamHeaders(session: XtreamSession): Map<String, String> =
        mapOf("User-Agent" to "CrystalXtream/1.0")

    fun serverBase(raw: String): HttpUrl {
        val trimmed = raw.trim()
        require(trimmed.isNotEmpty()) { "Enter your Xtream server address" }
        val parsed = if ("://" in trimmed) trimmed.toHttpUrlOrNull()
            else "http://$trimmed".toHttpUrlOrNull()
        requireNotNull(parsed) { "Invalid server address" }
        require(parsed.username.isEmpty() && parsed.password.isEmpty()) {
            "Enter username and password in their own fields"
        }
        // For example, "/sub/player_api.php" becomes "/sub/", and "/" stays "/".
        val path = parsed.encodedPath
            .removeSuffix("player_api.php")
            .removeSuffix("get.php")
            .removeSuffix("xmltv.php")
            .trimEnd('/') + "/"
        return parsed.newBuilder().encodedPath(path).query(null).fragment(null).build()
    }
}
