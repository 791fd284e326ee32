/*
 * Holds one selectable track's id, display label, language, and forced and accessibility flags.
 */
package com.crystal.player.ui.player

data class VlcTrackOption(
    val trackId: Int,
    val label: String,
    val language: String? = null,
    val isForced: Boolean = false,
    val isAccessibility: Boolean = false,
)
