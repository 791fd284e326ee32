/*
 * Wraps retrySync of the given VodViewModel as a bound, parameterless function value.
 */
package com.crystal.player.ui

import com.crystal.player.ui.vod.VodViewModel

internal fun seriesRetrySyncReference(
    viewModel: VodViewModel
): () -> Unit = viewModel::retrySync
