/*
 * Hands out VodViewModel.retrySync as a callback bound to one view model instance.
 */
package com.crystal.player.ui

import com.crystal.player.ui.vod.VodViewModel

internal fun retrySyncReference4(
    viewModel: VodViewModel
): () -> Unit = viewModel::retrySync
