/*
 * Enumerates five aspect-ratio choices for the player.
 */
package com.crystal.player.ui.player

enum class PlayerAspectRatio {
    ORIGINAL,
    WIDE_16_9,
    SQUARE_4_3,
    STRETCH,
    ZOOM,
}
