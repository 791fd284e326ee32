/*
 * Exposes PlayerViewModel.retryPlayback, bound to the given viewModel, as a no-argument callback.
 */
package com.crystal.player.ui

import com.crystal.player.ui.player.PlayerViewModel

internal fun retryPlaybackReference(
    viewModel: PlayerViewModel
): () -> Unit = viewModel::retryPlayback
