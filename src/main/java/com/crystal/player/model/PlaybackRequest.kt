/*
 * Describes one playback as a single immutable value; only type and title are required, and every
 * other field defaults to null, zero or a fixed label.
 */
package com.crystal.player.model

/**
 * As a data class it gets value equality and copy(), so a changed request is a copy with some
 * fields replaced. Both EPG timestamps default to 0L rather than null, so readers must allow for
 * zero.
 */
data class PlaybackRequest(
    val type: PlaybackType,
    val title: String,
    val subtitle: String? = null,
    val liveEpgTitle: String? = null,
    val liveEpgDescription: String? = null,
    val liveEpgStartTimestamp: Long = 0L,
    val liveEpgStopTimestamp: Long = 0L,
    val liveEpgTimeRange: String? = null,
    val streamCommand: String? = null,
    val directUrl: String? = null,
    val preferredAudioLabel: String = "Audio",
    val preferredSubtitleLabel: String = "Subtitles",
    val seriesEpisodeNumber: Int? = null,
    val seriesSeasonNumber: Int? = null,
    val channelId: String? = null,
    val mediaId: String? = null,
    val vodTitle: String? = null,
    val vodPoster: String? = null,
    val vodSeriesId: String? = null,
    val vodEpisodeId: String? = null
)
