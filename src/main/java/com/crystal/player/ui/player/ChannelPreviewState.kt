/*
 * Holds one channel's preview data: name, programme text, and an optional stream URL with request
 * headers and a failure flag.
 */
package com.crystal.player.ui.player

data class ChannelPreviewState(
    val channelId: String?,
    val channelName: String,
    val nowPlaying: String? = null,
    val description: String? = null,
    val streamUrl: String? = null,
    val headers: Map<String, String> = emptyMap(),
    val failed: Boolean = false
)
