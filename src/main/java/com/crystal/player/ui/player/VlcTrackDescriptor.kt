package com.crystal.player.ui.player

// Plain wrapper around a libVLC track descriptor.
data class VlcTrackDescriptor(
    val id: Int,
    val name: String,
    val language: String? = null,
    val description: String? = null,
)
