/*
 * Holds one stored program reminder as read back from the reminder preferences.
 */
package com.crystal.player.util

data class ReminderInfo(
    val programId: String,
    val title: String,
    val channelId: String,
    val channelName: String,
    val startTimestamp: Long
)
