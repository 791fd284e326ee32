/*
 * Restarts the TV view model's refreshWhileActive each time the back stack entry reaches RESUMED
 * and cancels it when the entry drops below RESUMED, but only while the player isn't fullscreen.
 */
package com.crystal.player.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavBackStackEntry

import com.crystal.player.ui.tv.TvViewModel

@Suppress("ParameterListIndentation")
internal suspend fun appNavigationRepeatOnLifecycle(
    playerFullscreen: Boolean,
    backStackEntry: NavBackStackEntry,
    viewModel: TvViewModel
) {
    if (!playerFullscreen) {
        backStackEntry.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) { viewModel.refreshWhileActive() }
    }
}
