/*
 * Forwards each emitted list of MovieEntity rows to the wrapped collector after converting every
 * row with the repository's mapCachedMovie, keeping list order and size.
 */
package com.crystal.player.data

import com.crystal.player.data.local.MovieEntity
import com.crystal.player.model.Movie
import kotlinx.coroutines.flow.FlowCollector

internal class CachedMoviesCollector(
    private val collector: FlowCollector<List<Movie>>,
    private val repository: IptvRepository
) : FlowCollector<List<MovieEntity>> {
        override suspend fun emit(value: List<MovieEntity>) {
            collector.emit(value.map { repository.mapCachedMovie(it) })
        }
    }
