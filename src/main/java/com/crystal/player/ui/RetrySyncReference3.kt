/*
 * Returns a bound reference to viewModel.retrySync, usable as a plain () -> Unit.
 */
package com.crystal.player.ui

import com.crystal.player.ui.vod.VodViewModel

internal fun retrySyncReference3(
    viewModel: VodViewModel
): () -> Unit = viewModel::retrySync
