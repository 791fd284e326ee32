/*
 * Describes one playback request: the stream URL and headers, decoding and passthrough choices,
 * on-screen labels, and optional live-programme or on-demand details.
 */
package com.crystal.player.model

/**
 * Only title, streamUrl and type must be given; every other field has a default, 0L for
 * timestamps.
 */
data class PlaybackSession(
    val playbackId: Long = 0L,
    val title: String,
    val subtitle: String? = null,
    val liveEpgTitle: String? = null,
    val liveEpgDescription: String? = null,
    val liveEpgStartTimestamp: Long = 0L,
    val liveEpgStopTimestamp: Long = 0L,
    val liveEpgTimeRange: String? = null,
    val streamUrl: String,
    val type: PlaybackType,
    val audioLabel: String = "Audio",
    val subtitleLabel: String = "Subtitles",
    val headers: Map<String, String> = emptyMap(),
    val preferSoftwareDecoding: Boolean = false,
    val audioPassthrough: Boolean = false,
    val channelId: String? = null,
    val mediaId: String? = null,
    val vodTitle: String? = null,
    val vodPoster: String? = null,
    val vodSeriesId: String? = null,
    val vodEpisodeId: String? = null
)
