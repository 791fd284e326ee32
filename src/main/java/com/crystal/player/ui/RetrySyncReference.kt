/*
 * Exposes VodViewModel.retrySync, bound to the given viewModel, as a no-argument callback.
 */
package com.crystal.player.ui

import com.crystal.player.ui.vod.VodViewModel

internal fun retrySyncReference(
    viewModel: VodViewModel
): () -> Unit = viewModel::retrySync
