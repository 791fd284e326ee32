/*
 * Orders movies Z to A by trimmed, lowercased title by swapping the arguments.
 */
package com.crystal.player.ui.vod

import com.crystal.player.model.Movie

internal class MovieTitleDescending : Comparator<Movie> {
    override fun compare(a: Movie, b: Movie): Int =
        compareValues(b.title.trim().lowercase(), a.title.trim().lowercase())
}
