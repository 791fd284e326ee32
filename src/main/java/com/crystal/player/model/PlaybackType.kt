/*
 * Distinguishes the three kinds of content a PlaybackSession can carry.
 */
package com.crystal.player.model

enum class PlaybackType {
    LIVE,
    MOVIE,
    EPISODE
}
