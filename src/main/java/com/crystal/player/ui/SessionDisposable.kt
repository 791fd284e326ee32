/*
 * Tears down player state when its Compose effect is disposed, choosing between ending the session
 * and only closing playback.
 */
package com.crystal.player.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

import com.crystal.player.api.AuthManager
import com.crystal.player.ui.player.PlayerViewModel

internal class SessionDisposable(
    private val authManager: AuthManager,
    private val playerViewModel: PlayerViewModel,
    private val sessionGeneration: State<Long>
) : DisposableEffectResult {
    override fun dispose() {
        // If the auth generation is now 3 but the captured value is 2, endSession runs; equal
        // values only close playback.
        if (authManager.generation != sessionGeneration.value) playerViewModel.endSession()
        else playerViewModel.closePlayback()
    }
}
