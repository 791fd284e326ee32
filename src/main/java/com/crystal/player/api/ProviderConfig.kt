/*
 * Exposes the fixed server address as a normalized base URL, rebuilt on every read.
 */
package com.crystal.player.api

object ProviderConfig {
    const val SERVER_URL: String = "http://line.provider.example:80"

    val serverUrl: String
        get() = OriginPolicy.serverBase(SERVER_URL).toString()
}
