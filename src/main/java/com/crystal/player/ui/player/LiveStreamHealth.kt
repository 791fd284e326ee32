/*
 * Decides whether a live stream has stalled, from periodic samples of position and player
 * counters. start arms it and clears all baselines. observe is then called repeatedly with the
 * caller's own millisecond clock and returns true once progress stops. playing marks output as
 * begun, and reset disarms it. All methods are synchronized, so these calls may come from
 * different threads.
 */
package com.crystal.player.ui.player

class LiveStreamHealth(
    private val timeoutMs: Long = 30_000L,
    private val startupTimeoutMs: Long = 60_000L
) {
    private var lastActivity: Long? = null
    private var startedAt: Long? = null
    private var outputStarted = false
    private var lastPosition = 0L
    private var lastReadBytes: Long? = null
    private var lastDecodedVideo: Long? = null
    private var lastDecodedAudio: Long? = null
    private var lastDisplayedVideo: Long? = null
    private var lastVideoActivity: Long? = null
    private var lastAudioActivity: Long? = null
    private var lastDisplayActivity: Long? = null

    @Synchronized
    fun start(nowMs: Long) {
        lastActivity = nowMs
        startedAt = nowMs
        outputStarted = false
        lastPosition = 0L
        lastReadBytes = null
        lastDecodedVideo = null
        lastDecodedAudio = null
        lastDisplayedVideo = null
        lastVideoActivity = null
        lastAudioActivity = null
        lastDisplayActivity = null
    }

    @Synchronized
    fun reset() {
        lastActivity = null
        startedAt = null
        outputStarted = false
    }

    @Synchronized
    fun playing() {
        // This only has an effect while armed.
        if (lastActivity != null) outputStarted = true
    }

    @Synchronized
    fun observe(
        nowMs: Long,
        positionMs: Long,
        readBytes: Long? = null,
        decodedVideo: Long? = null,
        decodedAudio: Long? = null,
        displayedVideo: Long? = null
    ): Boolean {
        // Until start runs, or after reset, no stall is ever reported.
        if (lastActivity == null) return false

        // Without a baseline, a counter counts as changed only if it is above zero. A first
        // reading of 0 is no activity, while a first reading of 512 is.
        val readBytesChanged = readBytes != null && (lastReadBytes?.let { readBytes != it } ?: (readBytes > 0))
        val decodedVideoChanged = decodedVideo != null &&
            (lastDecodedVideo?.let { decodedVideo != it } ?: (decodedVideo > 0))
        val decodedAudioChanged = decodedAudio != null &&
            (lastDecodedAudio?.let { decodedAudio != it } ?: (decodedAudio > 0))
        val displayedVideoChanged = displayedVideo != null &&
            (lastDisplayedVideo?.let { displayedVideo != it } ?: (displayedVideo > 0))

        if (decodedVideoChanged) lastVideoActivity = nowMs
        if (decodedAudioChanged) lastAudioActivity = nowMs
        if (displayedVideoChanged) lastDisplayActivity = nowMs
        if ((decodedVideo ?: 0L) > 0L || (decodedAudio ?: 0L) > 0L) outputStarted = true

        // Displayed-frame changes do not refresh lastActivity. Only position, bytes and decoded
        // counts do.
        if (positionMs != lastPosition || readBytesChanged || decodedVideoChanged || decodedAudioChanged) {
            lastActivity = nowMs
        }
        lastPosition = positionMs
        readBytes?.let { lastReadBytes = it }
        decodedVideo?.let { lastDecodedVideo = it }
        decodedAudio?.let { lastDecodedAudio = it }
        displayedVideo?.let { lastDisplayedVideo = it }

        // A counter that has advanced once must keep advancing. For example, video last decoded at
        // 10000 and now at 40000 gives 30000, which reaches the default timeout even if position
        // still moves.
        val outputStalled = listOfNotNull(lastVideoActivity, lastAudioActivity, lastDisplayActivity)
            .any { nowMs - it >= timeoutMs }
        // This applies if no decoded output and no playing call arrive within startupTimeoutMs of
        // start.
        val startupStalled = !outputStarted && startedAt?.let { nowMs - it >= startupTimeoutMs } == true

        return outputStalled || startupStalled || nowMs - lastActivity!! >= timeoutMs
    }
}
