/*
 * Builds a fixed, non-reversible account identity from a server URL and username, used as the
 * accountKey column shared by the cache tables.
 */
package com.crystal.player.data.local

import com.crystal.player.api.OriginPolicy
import java.security.MessageDigest

/**
 * Deterministic, non-reversible account identity for shared Room cache tables.
 */
object CacheAccountKey {
    fun from(serverUrl: String, username: String): String {
        // A blank URL skips OriginPolicy.serverBase and hashes as an empty server part.
        val normalizedServer = if (serverUrl.isBlank()) "" else OriginPolicy.serverBase(serverUrl).toString()
        // NUL separators keep pairs such as "ab"+"c" and "a"+"bc" from hashing alike.
        val digest = MessageDigest.getInstance("SHA-256")
            .digest("xtream\u0000$normalizedServer\u0000$username".toByteArray(Charsets.UTF_8))
        // Keeps 16 of 32 digest bytes, each masked to unsigned and printed as two hex digits, so
        // the key is 32 characters; byte -1 becomes "ff".
        return digest.take(16).joinToString("") { "%02x".format(it.toInt() and 0xff) }
    }
}
