/*
 * Runs a suspending block once, in the caller's coroutine.
 */
package com.crystal.player.ui.player

private suspend fun runEvent(event: suspend () -> Unit) {
    event()
}
