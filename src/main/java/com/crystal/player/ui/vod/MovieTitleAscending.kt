/*
 * Orders movies A to Z by title, ignoring case and surrounding whitespace.
 */
package com.crystal.player.ui.vod

import com.crystal.player.model.Movie

internal class MovieTitleAscending : Comparator<Movie> {
    override fun compare(a: Movie, b: Movie): Int =
        compareValues(a.title.trim().lowercase(), b.title.trim().lowercase())
}
