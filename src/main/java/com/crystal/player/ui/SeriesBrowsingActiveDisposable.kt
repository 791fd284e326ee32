/*
 * When the owning Compose effect is disposed, marks browsing inactive in the VOD view model for
 * the given back stack entry.
 */
package com.crystal.player.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.navigation.NavBackStackEntry

import com.crystal.player.ui.vod.VodViewModel

/** Dispose del [DisposableEffect] di browsing-active. */
internal class SeriesBrowsingActiveDisposable(
    private val viewModel: VodViewModel,
    private val backStackEntry: NavBackStackEntry
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.setBrowsingActive(backStackEntry, false)
    }
}
