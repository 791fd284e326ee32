package com.crystal.player.ui

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.platform.app.InstrumentationRegistry
import com.crystal.player.MainActivity
import com.crystal.player.awaitText
import com.crystal.player.awaitUntil
import com.crystal.player.host.DeviceRule
import com.crystal.player.host.StandIns
import com.crystal.player.shows
import com.crystal.player.showsAlone
import com.crystal.player.signIn
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The programme guide and reminders through the real activity, with Robolectric's alarms and notifications. */
@RunWith(RobolectricTestRunner::class)
class GuideTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun standIns() = StandIns.start()
    }

    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(DeviceRule()).around(compose)

    @Test
    fun reminderIsListedRemovedAndItsAlarmPlaysTheChannel() {
        compose.signIn()
        compose.awaitText("News at Noon", substring = true)
        compose.onNodeWithText("Programme guide").performClick()
        compose.awaitText("Evening Report", substring = true)
        compose.onNodeWithText("Evening Report", substring = true).performClick()
        compose.awaitText("Reminder set for Evening Report")
        compose.onNodeWithText("Reminders").performClick()
        compose.awaitText("News One: Evening Report", substring = true)
        compose.onNodeWithText("Remove").performClick()
        compose.awaitText("No reminders")
        compose.onAllNodesWithText("Close").onLast().performClick()

        // Set it again and let its alarm fire: the notification's Play Now opens the channel.
        compose.onNodeWithText("Evening Report", substring = true).performClick()
        compose.awaitText("Reminder on", substring = true)
        val context = compose.activity
        val alarm = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        alarm.operation!!.send()
        compose.awaitUntil { shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.isNotEmpty() }
        val notification = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        val playNow = shadowOf(notification.actions.single().actionIntent).savedIntent
        assertEquals(Triple(true, "101", "xtream"), Triple(playNow.getBooleanExtra("EXTRA_PLAY_NOW", false), playNow.getStringExtra("EXTRA_CHANNEL_ID"), playNow.getStringExtra("EXTRA_IPTV_BACKEND")))

        compose.onNodeWithText("Close").performClick()
        compose.runOnUiThread { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(compose.activity, playNow) }
        compose.awaitUntil { compose.shows("Next channel") && compose.showsAlone("News One") }
    }
}
