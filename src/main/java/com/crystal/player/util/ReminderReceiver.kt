/*
 * Turns a fired reminder alarm into a high-priority notification whose tap or "Play Now" action
 * opens MainActivity to play the channel. All notification content comes from the extras that
 * ReminderManager.scheduleReminder put on the alarm intent. After posting, the receiver asks the
 * injected ReminderManager to purge reminders whose program started more than an hour ago.
 */
package com.crystal.player.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.crystal.player.MainActivity
import com.crystal.player.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(BroadcastReceiver::class)
class ReminderReceiver : Hilt_ReminderReceiver() {

    /**
     * Filled in by Hilt before onReceive runs.
     */
    @Inject lateinit var reminderManager: ReminderManager

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        if (intent.getStringExtra("EXTRA_IPTV_BACKEND") != "xtream") return

        // Without a program or channel id there is nothing to show or play, so the broadcast is
        // dropped.
        val programId = intent.getStringExtra("program_id") ?: return
        val channelId = intent.getStringExtra("channel_id") ?: return
        val channelName = intent.getStringExtra("channel_name") ?: ""
        val programTitle = intent.getStringExtra("program_title") ?: ""
        val programStart = intent.getLongExtra("program_start", 0L)
        // The default of 1 matches the default lead in ReminderManager.
        val leadMinutes = intent.getIntExtra("reminder_lead_minutes", 1)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationChannelId = "reminders_channel"

        // Create Notification Channel (for Android 8.0+)
        val channel = NotificationChannel(
            notificationChannelId,
            "TV Reminders",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Notifications for TV programs you set reminders for"
        }
        // Creating a channel that already exists keeps the importance the user chose, so repeating
        // this on every reminder only refreshes its name and description.
        notificationManager.createNotificationChannel(channel)

        // Intent to play channel directly when notification is clicked
        val playNowIntent = Intent(context, MainActivity::class.java).apply {
            putExtra("EXTRA_IPTV_BACKEND", "xtream")
            putExtra("EXTRA_CHANNEL_ID", channelId)
            putExtra("EXTRA_PLAY_NOW", true)
            // NEW_TASK is required to start an activity from a receiver context; CLEAR_TOP removes
            // any activities above an existing MainActivity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }

        // The request code is the alarm's code plus one; FLAG_UPDATE_CURRENT refreshes the channel
        // extra if a PendingIntent with this code already exists.
        val playNowPendingIntent = PendingIntent.getActivity(
            context,
            programId.hashCode() + 1,
            playNowIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Example: lead 0 gives "is starting now", and lead 5 gives "starts in 5 min".
        val timingText = if (leadMinutes <= 0) "is starting now" else "starts in $leadMinutes min"

        val builder = NotificationCompat.Builder(context, notificationChannelId)
            .setSmallIcon(R.drawable.logo)
            .setContentTitle("Program Reminder")
            .setContentText("$programTitle $timingText on $channelName")
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText("$programTitle $timingText on $channelName${if (programStart > 0) "." else ""}")
            )
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setAutoCancel(true)
            .addAction(0, "Play Now", playNowPendingIntent)
            .setContentIntent(playNowPendingIntent)

        // The notification id equals the program id hash, so a repeated reminder for the same
        // program replaces the earlier notification.
        notificationManager.notify(programId.hashCode(), builder.build())

        // Remove stale reminders from prefs
        reminderManager.cleanupOldReminders()
    }
}
