/*
 * Immutable snapshot of the audio and subtitle choices plus the currently active ones.
 */
package com.crystal.player.ui.player

data class VlcTrackSnapshot(
    val audioOptions: List<VlcTrackOption>,
    val subtitleOptions: List<VlcTrackOption>,
    val activeAudioTrackId: Int,
    val activeSpuTrackId: Int
)
