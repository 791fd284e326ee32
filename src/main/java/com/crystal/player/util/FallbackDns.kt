/*
 * A single shared okhttp3 Dns instance with no caching or retry of its own.
 */
package com.crystal.player.util

import java.net.InetAddress
import okhttp3.Dns

/**
 * DNS resolver the OkHttp clients use. Delegates every lookup to `Dns.SYSTEM`.
 */
internal object FallbackDns : Dns {
    override fun lookup(hostname: String): List<InetAddress> {
        // Lookup failures from the system resolver reach the caller unchanged.
        return Dns.SYSTEM.lookup(hostname)
    }
}
