/*
 * Holds the TV screen's channel-list state as one immutable value, with category and favorites
 * filters, the focused channel and an EPG map keyed by string.
 */
package com.crystal.player.ui.tv

import com.crystal.player.model.Category
import com.crystal.player.model.Channel
import com.crystal.player.model.EpgProgram

/**
 * isLoading defaults to true, so a fresh state reads as loading, and filteredChannels is stored
 * beside channels rather than derived here.
 */
data class TvUiState(
    val isLoading: Boolean              = true,
    val channels: List<Channel>         = emptyList(),
    val filteredChannels: List<Channel> = emptyList(),
    val categories: List<Category>      = emptyList(),
    val selectedCategoryId: String?     = null,
    val showFavoritesOnly: Boolean      = false,
    val favoriteIds: List<String>       = emptyList(),
    val epgMap: Map<String, EpgProgram> = emptyMap(),
    val focusedChannelId: String?       = null,
    val error: String?                  = null
)
