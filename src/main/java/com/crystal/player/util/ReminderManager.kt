/*
 * Schedules and tracks one-shot alarms that remind the user of upcoming EPG programs. Each
 * reminder is stored as five preference entries keyed "rem_<programId>_<field>" and is paired with
 * a broadcast PendingIntent whose request code is programId.hashCode(), so scheduling and
 * cancelling must derive the same id. When the alarm fires, ReminderReceiver shows the
 * notification and then calls cleanupOldReminders, which cancels reminders whose program started
 * more than an hour ago.
 */
package com.crystal.player.util

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import com.crystal.player.model.EpgProgram
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ReminderManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * Reminder metadata; the presence of a "rem_<id>_channel_id" key is what marks a reminder as
     * set.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences("xtream_reminders_prefs", Context.MODE_PRIVATE)
    /**
     * Read here only for the reminder lead time in minutes.
     */
    private val userSettings: SharedPreferences =
        context.getSharedPreferences("user_settings", Context.MODE_PRIVATE)

    private val alarmManager: AlarmManager =
        context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /**
     * Schedules a notification reminder for a program.
     */
    fun scheduleReminder(program: EpgProgram, channelId: String, channelName: String) {
        // Programs without an id fall back to a hash of the title, so two such programs with the
        // same title share one reminder slot and the later schedule replaces the earlier one.
        val programId = program.id ?: program.title.hashCode().toString()
        // A negative stored lead is clamped to 0, which means the alarm fires at program start.
        val leadMinutes = userSettings.getInt("reminderLeadMinutes", 1).coerceAtLeast(0)
        // startTimestamp is in seconds: the lead is subtracted in seconds, clamped at 0, then
        // converted to epoch millis. Example: start 1000 s with lead 1 min gives (1000 - 60) *
        // 1000 = 940000 ms.
        val triggerAtMillis = (program.startTimestamp - leadMinutes * 60L).coerceAtLeast(0L) * 1000L

        // Save reminder metadata
        prefs.edit().apply {
            putString("rem_${programId}_channel_id", channelId)
            putString("rem_${programId}_channel_name", channelName)
            putString("rem_${programId}_title", program.title)
            putLong("rem_${programId}_start", program.startTimestamp)
            putLong("rem_${programId}_trigger", triggerAtMillis)
            apply()
        }

        // Schedule PendingIntent with AlarmManager
        val intent = Intent(context, ReminderReceiver::class.java).apply {
            // The receiver drops broadcasts unless this marker equals "xtream"; the other extras
            // carry everything it needs to build the notification without reading prefs.
            putExtra("EXTRA_IPTV_BACKEND", "xtream")
            putExtra("program_id", programId)
            putExtra("channel_id", channelId)
            putExtra("channel_name", channelName)
            putExtra("program_title", program.title)
            putExtra("program_start", program.startTimestamp)
            putExtra("reminder_lead_minutes", leadMinutes)
        }

        // With FLAG_UPDATE_CURRENT, rescheduling the same program reuses this PendingIntent with
        // fresh extras, and setting an alarm with it replaces the earlier alarm instead of adding
        // a second one.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            programId.hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Without exact-alarm permission on Android 12+, the inexact variant below may deliver
            // late but still wakes the device.
            if (alarmManager.canScheduleExactAlarms()) {
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent
                )
            } else {
                alarmManager.setAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent
                )
            }
        } else {
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent
            )
        }
    }

    /**
     * Cancels an existing reminder for a program.
     */
    fun cancelReminder(programId: String) {
        // Extras are left out because PendingIntent matching ignores them; the component plus the
        // same request code is enough to find the scheduled one.
        val intent = Intent(context, ReminderReceiver::class.java)
        // We use FLAG_NO_CREATE so we can verify if it exists and cancel it
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            programId.hashCode(),
            intent,
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        )

        // Null means no alarm exists for this id; the prefs are still cleared below either way.
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent)
            // Cancelling the PendingIntent itself makes later FLAG_NO_CREATE lookups for this id
            // return null.
            pendingIntent.cancel()
        }

        // Clean up SharedPreferences
        prefs.edit().apply {
            remove("rem_${programId}_channel_id")
            remove("rem_${programId}_channel_name")
            remove("rem_${programId}_title")
            remove("rem_${programId}_start")
            remove("rem_${programId}_trigger")
            apply()
        }
    }

    fun isReminderSet(programId: String): Boolean {
        return prefs.contains("rem_${programId}_channel_id")
    }

    fun getAllReminderIds(): Set<String> {
        // Recovers ids from key names, e.g. "rem_42_channel_id" yields "42"; only one such key
        // exists per reminder, so each id appears once.
        return prefs.all.keys
            .filter { it.startsWith("rem_") && it.endsWith("_channel_id") }
            .map { it.removePrefix("rem_").removeSuffix("_channel_id") }
            .toSet()
    }

    fun getAllReminders(): List<ReminderInfo> {
        // Entries with no title are skipped; other missing fields default to empty or 0, and the
        // list is ordered by start time, earliest first.
        return getAllReminderIds().mapNotNull { programId ->
            val title = prefs.getString("rem_${programId}_title", null) ?: return@mapNotNull null
            val channelName = prefs.getString("rem_${programId}_channel_name", "") ?: ""
            val channelId = prefs.getString("rem_${programId}_channel_id", "") ?: ""
            val start = prefs.getLong("rem_${programId}_start", 0L)
            ReminderInfo(programId, title, channelId, channelName, start)
        }.sortedBy { it.startTimestamp }
    }

    fun cleanupOldReminders() {
        // Seconds, to match startTimestamp.
        val now = System.currentTimeMillis() / 1000
        val ids = getAllReminderIds()
        for (id in ids) {
            val start = prefs.getLong("rem_${id}_start", 0L)
            // A start of 0 is never cleaned up. Example: with now = 10000, a start of 6000 is
            // removed because 6000 < 6400, while a start of 7000 is kept.
            if (start > 0 && start < now - 3600) { // 1 hour ago
                cancelReminder(id)
            }
        }
    }
}
