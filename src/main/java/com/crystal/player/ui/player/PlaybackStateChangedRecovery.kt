/*
 * The generation captured at call time gates the reset, so a call made before playbackGeneration
 * changes ends without touching state.
 */
package com.crystal.player.ui.player

import kotlinx.coroutines.delay

// After a minute without a newer playback generation, forget failed live
// channels and allow live recovery again.
internal suspend fun PlayerViewModel.playbackStateChangedRecovery(generation: Long) {
    delay(60_000)
    if (generation == playbackGeneration) {
        failedLiveChannels.clear()
        liveRecoveryAvailable = true
    }
}
