/*
 * Performs a one-time wipe of older app state. It cancels background work, reminder alarms and
 * notifications, clears secure and plain preference stores, and deletes the old database and every
 * entry in the internal files, cache and external cache directories. It then records a completion
 * flag. Each clearing step throws IllegalStateException on failure, and the flag is written only
 * at the end, so a failed run is attempted again on the next call.
 */
package com.crystal.player.data

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.work.WorkManager
import com.crystal.player.MainActivity
import com.crystal.player.util.ReminderReceiver
import com.crystal.player.util.SecurePreferences

object LegacyUpgradeReset {
    private const val STATE = "xtream_upgrade_state"
    private const val COMPLETE = "clean_start_v1_complete"

    fun isComplete(context: Context) =
        context.getSharedPreferences(STATE, Context.MODE_PRIVATE)
            .getBoolean(COMPLETE, false)

    @Synchronized
    fun run(context: Context) {
        // The completion flag stops repeat calls early, and @Synchronized keeps two callers in the
        // same process from wiping at once.
        if (isComplete(context)) return
        WorkManager.getInstance(context).cancelAllWork()
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val reminders = context.getSharedPreferences("reminders_prefs", Context.MODE_PRIVATE)
        // Reminder keys have the form rem_<event>_channel_id. For rem_42_channel_id the event id
        // is 42, and its hashCode is the request code used to find that event's pending intents.
        reminders.all.keys.filter { it.startsWith("rem_") && it.endsWith("_channel_id") }.forEach { key ->
            val eventId = key.removePrefix("rem_").removeSuffix("_channel_id")
            // FLAG_NO_CREATE returns an existing matching PendingIntent or null, so nothing new is
            // created just to be cancelled.
            val intent = PendingIntent.getBroadcast(
                context,
                eventId.hashCode(),
                Intent(context, ReminderReceiver::class.java),
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE,
            )
            if (intent != null) {
                alarmManager.cancel(intent)
                intent.cancel()
            }
            // The activity intent for the same event uses the request code one above the
            // broadcast's.
            PendingIntent.getActivity(
                context,
                eventId.hashCode() + 1,
                Intent(context, MainActivity::class.java),
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE,
            )?.cancel()
        }
        val notifications = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notifications.cancelAll()
        listOf("auth_secure", "vpn_settings", "jellyfin_settings").forEach {
            // commit writes synchronously and reports success, so any store that fails to clear
            // aborts the reset.
            if (!SecurePreferences.open(context, it).edit().clear().commit()) {
                throw IllegalStateException("Unable to reset account settings")
            }
        }
        listOf("auth_prefs", "user_settings", "reminders_prefs", "xtream_reminders_prefs").forEach {
            if (!context.getSharedPreferences(it, Context.MODE_PRIVATE).edit().clear().commit()) {
                throw IllegalStateException("Unable to reset app settings")
            }
        }
        if (context.getDatabasePath("crystal_player.db").exists()) {
            if (!context.deleteDatabase("crystal_player.db")) {
                throw IllegalStateException("Unable to reset the old catalogue")
            }
        }
        context.filesDir.listFiles().orEmpty().forEach {
            if (!it.deleteRecursively()) throw IllegalStateException("Unable to reset stored app files")
        }
        context.cacheDir.listFiles().orEmpty().forEach {
            if (!it.deleteRecursively()) throw IllegalStateException("Unable to reset cached app files")
        }
        context.externalCacheDirs.filterNotNull().forEach { directory ->
            directory.listFiles().orEmpty().forEach {
                if (!it.deleteRecursively()) throw IllegalStateException("Unable to reset external cache")
            }
        }
        val marked = context.getSharedPreferences(STATE, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(COMPLETE, true)
            .commit()
        // The flag is written last, so it is set only after every earlier step has succeeded.
        if (!marked) {
            throw IllegalStateException("Unable to save the clean-start marker")
        }
    }
}
