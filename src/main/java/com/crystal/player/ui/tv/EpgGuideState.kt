/*
 * Holds the program guide's view state as one immutable value: whether it is open, which channel
 * and programs it shows, which reminders are set, and loading.
 */
package com.crystal.player.ui.tv

import com.crystal.player.model.Channel
import com.crystal.player.model.EpgProgram
import com.crystal.player.util.ReminderInfo

/**
 * Defaults describe a closed, empty guide, and nothing here keeps reminders and reminderDetails
 * consistent with each other.
 */
data class EpgGuideState(
    val isOpen: Boolean              = false,
    val selectedChannel: Channel?      = null,
    val programs: List<EpgProgram>      = emptyList(),
    // Keys of programs that have a reminder set
    val reminders: Set<String>         = emptySet(),
    // Details of the reminders that are set
    val reminderDetails: List<ReminderInfo> = emptyList(),
    // Non-null shows a reminder banner
    val reminderBanner: String?        = null,
    // Whether the reminders modal is visible
    val showRemindersModal: Boolean    = false,
    val isLoading: Boolean           = false
)
