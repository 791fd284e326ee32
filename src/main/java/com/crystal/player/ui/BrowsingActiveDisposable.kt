/*
 * Clears the VOD view model's browsing-active flag for this back stack entry when its Compose
 * effect leaves composition or its keys change.
 */
package com.crystal.player.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.navigation.NavBackStackEntry

import com.crystal.player.ui.vod.VodViewModel

/** Dispose del [DisposableEffect] di browsing-active. */
internal class BrowsingActiveDisposable(
    private val viewModel: VodViewModel,
    private val backStackEntry: NavBackStackEntry
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.setBrowsingActive(backStackEntry, false)
    }
}
