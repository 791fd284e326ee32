/*
 * Captures the current instant, in whole epoch seconds, together with the system default zone id
 * as a single value.
 */
package com.crystal.player.ui

import java.time.Instant
import java.time.ZoneId

/** A point-in-time epoch plus the IANA timezone the surrounding UI should format with. */
data class DeviceTime(val epochSeconds: Long, val zoneId: String) {
    companion object {
        fun now(): DeviceTime = DeviceTime(
            epochSeconds = Instant.now().epochSecond,
            zoneId = ZoneId.systemDefault().id,
        )
    }
}
