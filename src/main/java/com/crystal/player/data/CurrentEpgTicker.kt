/*
 * Suspends indefinitely, emitting the current epoch second at once and then every 10 seconds until
 * the coroutine is cancelled.
 */
package com.crystal.player.data

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the current wall-clock time in epoch seconds every 10 seconds.
 */
internal suspend fun FlowCollector<Long>.emitEpochSecondsEvery10s() {
    while (true) {
        emit(System.currentTimeMillis() / 1000)
        delay(10_000)
    }
}
