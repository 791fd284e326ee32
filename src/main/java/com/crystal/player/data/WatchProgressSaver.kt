/*
 * Records or clears playback progress for one item under the current cache account key. A zero or
 * negative duration saves nothing. A nearly finished item has its progress row deleted instead of
 * stored. Otherwise the row is upserted and stamped with the current time.
 */
package com.crystal.player.data

import com.crystal.player.data.local.WatchProgressEntity

internal class WatchProgressSaver(
    private val repository: IptvRepository,
    private val duration: Long,
    private val id: String,
    private val position: Long,
    private val isMovie: Boolean,
    private val parentSeriesId: String?,
    private val title: String?,
    private val poster: String?,
    private val episodeTitle: String?,
) {
    suspend operator fun invoke() {
        if (duration <= 0) return
        // Within the last 5% or the last 15 seconds counts as watched to the end.
        val isCompleted = position >= duration * 0.95 || duration - position < 15_000
        if (isCompleted) {
            repository.cacheDao.deleteWatchProgress(repository.cacheAccountKey, id)
            return
        }
        repository.cacheDao.upsertWatchProgress(
            WatchProgressEntity(
                accountKey = repository.cacheAccountKey,
                id = id,
                position = position,
                duration = duration,
                timestamp = System.currentTimeMillis(),
                isMovie = isMovie,
                parentSeriesId = parentSeriesId,
                title = title,
                poster = poster,
                episodeTitle = episodeTitle,
            )
        )
    }
}
