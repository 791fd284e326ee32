/*
 * Takes EPG maps keyed by channel id and copies the matching programme into the view model's UI
 * state. Each map is first stored on the view model. Then the channel preview gets that channel's
 * title and description. For a live session with a channel id, the subtitle and live EPG fields
 * are rebuilt and written only when one of them differs. The two state writes are separate atomic
 * updates, so other writers may run between them.
 */
package com.crystal.player.ui.player

import com.crystal.player.model.EpgProgram
import com.crystal.player.model.PlaybackType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Holds no state of its own; every emission reads and writes the shared view model fields.
 */
class EpgMapCollector(private val viewModel: PlayerViewModel) : FlowCollector<Map<String, EpgProgram>> {
    override suspend fun emit(epgMap: Map<String, EpgProgram>) {
            viewModel.lastEpgMap = epgMap
            // The preview is left untouched when there is no preview or when the map has no
            // programme for its channel.
            viewModel._uiState.update { state ->
                val preview = state.channelPreview
                val channelId = preview?.channelId
                val program = if (channelId != null) epgMap[channelId] else null
                if (preview != null && program != null) {
                    state.copy(channelPreview = preview.copy(nowPlaying = program.title, description = program.description))
                } else {
                    state
                }
            }
            
            val session = viewModel._uiState.value.session
            if (session != null && session.type == PlaybackType.LIVE && session.channelId != null) {
                val channelId = session.channelId
                val program = epgMap[channelId]
                val currentSubtitle = if (program != null) {
                    // Timestamps are in seconds and are multiplied by 1000 for Date, so a
                    // startTimestamp of 3600 becomes 3,600,000 ms.
                    val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
                    val start = sdf.format(Date(program.startTimestamp * 1000))
                    val stop = sdf.format(Date(program.stopTimestamp * 1000))
                    "$start - $stop • ${program.title}"
                } else {
                    "No current programme data"
                }
                // A time range is built only when both startTime and endTime are present;
                // otherwise it is cleared to null.
                val newTimeRange = if (program?.startTime != null && program.endTime != null) {
                    "${program.startTime} - ${program.endTime}"
                } else null
                
                // Comparing against the read snapshot skips a state emission when nothing changed;
                // a missing programme compares as null text and 0L timestamps.
                if (session.subtitle != currentSubtitle || session.liveEpgTitle != program?.title ||
                    session.liveEpgDescription != program?.description || session.liveEpgStartTimestamp != (program?.startTimestamp ?: 0L) ||
                    session.liveEpgStopTimestamp != (program?.stopTimestamp ?: 0L) || session.liveEpgTimeRange != newTimeRange) {
                    viewModel._uiState.update { s ->
                        if (s.session?.channelId == channelId) {
                            s.copy(session = s.session?.copy(
                                subtitle = currentSubtitle,
                                liveEpgTitle = program?.title,
                                liveEpgDescription = program?.description,
                                liveEpgStartTimestamp = program?.startTimestamp ?: 0L,
                                liveEpgStopTimestamp = program?.stopTimestamp ?: 0L,
                                liveEpgTimeRange = newTimeRange
                            ))
                        } else s
                    }
                }
            }
        }
    }
