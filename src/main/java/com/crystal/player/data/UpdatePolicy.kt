/*
 * Validates update download URLs against approved HTTPS hosts and defines a 512 MiB (536,870,912
 * byte) size constant.
 */
package com.crystal.player.data

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object UpdatePolicy {
    const val MAX_APK_BYTES: Long = 512L * 1024L * 1024L
    private val approvedHosts = setOf("updates.example", "mirror.example")

    fun requireAllowedUrl(raw: String) {
        val url = raw.toHttpUrlOrNull()
            ?: throw IllegalArgumentException("Invalid update URL")
        // Rejects a non-HTTPS scheme, any port other than 443, unlisted hosts, and embedded
        // usernames or passwords.
        require(
            url.isHttps &&
                url.port == 443 &&
                url.host in approvedHosts &&
                url.username.isEmpty() &&
                url.password.isEmpty()
        ) { "Update URL is not an approved HTTPS origin" }
    }
}
