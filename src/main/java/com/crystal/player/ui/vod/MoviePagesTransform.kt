/*
 * Pairs the movie browse filter with the active flag, leaving out the token.
 */
package com.crystal.player.ui.vod

public fun moviePagesTransform(
    filter: VodViewModel.BrowseFilter,
    token: Long,
    active: Boolean,
): Pair<VodViewModel.BrowseFilter, Boolean> {
    return filter to active
}
