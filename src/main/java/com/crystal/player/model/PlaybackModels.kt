/*
 * Turns a raw command string into a stream URL, with a live variant that also rejects loopback
 * hosts.
 */
package com.crystal.player.model

import java.net.URI
import java.net.URISyntaxException
import java.util.Locale

fun extractStreamUrl(cmd: String?): String? {
    if (cmd.isNullOrBlank()) return null
    val httpIdx = cmd.indexOf("http")
    if (httpIdx < 0) return null
    return cmd.substring(httpIdx).replace(Regex("\\s+"), "")
}

// Returns null when the URL has no parsable host or points at the local machine.
fun extractLiveStreamUrl(command: String?): String? {
    val url = extractStreamUrl(command) ?: return null
    val host = try {
        // Normalizes the host so that "LOCALHOST." and "[::1]" match the literals below.
        URI(url).host?.lowercase(Locale.ROOT)?.trimEnd('.')?.removeSurrounding("[", "]")
    } catch (_: URISyntaxException) {
        null
    } ?: return null

    val isLoopback = host == "localhost" || host.endsWith(".localhost") || host == "::1" || host == "0.0.0.0" ||
        (host.startsWith("127.") && host.all { it.isDigit() || it == '.' })

    return if (isLoopback) null else url
}
