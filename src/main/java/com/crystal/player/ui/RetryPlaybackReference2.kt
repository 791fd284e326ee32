/*
 * Wraps retryPlayback of the given PlayerViewModel as a bound, parameterless function value.
 */
package com.crystal.player.ui

import com.crystal.player.ui.player.PlayerViewModel

internal fun retryPlaybackReference2(
    viewModel: PlayerViewModel
): () -> Unit = viewModel::retryPlayback
