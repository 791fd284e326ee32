/*
 * One sample of input bytes, decoded counters and position in milliseconds.
 */
package com.crystal.player.ui.player

data class LivePlaybackMetrics(
    val inputBytes: Long?,
    val decodedVideo: Long?,
    val decodedAudio: Long?,
    val positionMs: Long
)
