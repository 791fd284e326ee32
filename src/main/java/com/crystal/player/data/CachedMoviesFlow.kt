/*
 * Presents a flow of MovieEntity lists as Movie lists: collecting it collects the upstream with a
 * CachedMoviesCollector, which maps each emitted list through the repository.
 */
package com.crystal.player.data

import com.crystal.player.data.local.MovieEntity
import com.crystal.player.model.Movie
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CachedMoviesFlow(
    private val upstream: Flow<List<MovieEntity>>,
    private val repository: IptvRepository
) : Flow<List<Movie>> {
        override suspend fun collect(collector: FlowCollector<List<Movie>>) {
            // Completion, errors and cancellation of the upstream reach the caller directly,
            // because collect only delegates.
            upstream.collect(
                CachedMoviesCollector(
                    collector = collector,
                    repository = repository
                )
            )
        }
    }
