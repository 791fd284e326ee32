/*
 * Returns a bound reference to viewModel.retrySync, usable as a plain () -> Unit.
 */
package com.crystal.player.ui

import com.crystal.player.ui.vod.VodViewModel

private fun retrySyncReference3(
    viewModel: VodViewModel
): () -> Unit = viewModel::retrySync
