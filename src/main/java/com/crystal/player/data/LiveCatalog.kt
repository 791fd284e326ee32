/*
 * Holds a live channel list together with its category list.
 */
package com.crystal.player.data

import com.crystal.player.model.Category
import com.crystal.player.model.Channel

data class LiveCatalog(
    val channels: List<Channel>,
    val categories: List<Category>,
)
