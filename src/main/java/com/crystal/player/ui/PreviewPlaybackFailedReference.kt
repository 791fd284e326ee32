/*
 * Exposes PlayerViewModel.previewPlaybackFailed, bound to viewModel, as a (String?, String)
 * callback.
 */
package com.crystal.player.ui

import com.crystal.player.ui.player.PlayerViewModel

internal fun previewPlaybackFailedReference(
    viewModel: PlayerViewModel
): (String?, String) -> Unit = viewModel::previewPlaybackFailed
