/*
 * Walks the programme-guide reminder flow end to end on the real activity under Robolectric. A
 * guide entry is tapped to set a reminder, and the Reminders dialog lists it and removes it. The
 * reminder is then set again and its alarm is fired. The notification from that alarm has one
 * action, whose intent must carry the play-now flag, the channel id and the backend, after which
 * the full-screen player shows that channel.
 */
package com.crystal.player.ui

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.crystal.player.MainActivity
import com.crystal.player.awaitText
import com.crystal.player.awaitUntil
import com.crystal.player.fireNextAlarm
import com.crystal.player.host.DeviceRule
import com.crystal.player.host.StandIns
import com.crystal.player.shows
import com.crystal.player.showsAlone
import com.crystal.player.signIn
import com.crystal.player.tap
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The programme guide and reminders through the real activity, with Robolectric's alarms and notifications. */
@RunWith(RobolectricTestRunner::class)
class GuideTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun standIns() = StandIns.start()
    }

    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * RuleChain makes DeviceRule the outer rule, so its setup runs before the compose rule
     * launches MainActivity and its teardown runs after the activity closes.
     */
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
        // Several nodes read Close at this point, so the last one in the tree is clicked.
        compose.onAllNodesWithText("Close").onLast().performClick()

        // Set it again and let its alarm fire: the notification's Play Now opens the channel.
        compose.onNodeWithText("Evening Report", substring = true).performClick()
        compose.awaitText("Reminder on", substring = true)
        val notification = compose.fireNextAlarm(compose.activity)
        compose.onNodeWithText("Close").performClick()
        // single() fails the test unless the notification carries exactly one action.
        val playNow = compose.tap(notification.actions.single(), compose.activity)
        // Comparing one Triple reports all three extras in a failed assertion, e.g. (false, null,
        // null) if the tapped intent lacks the extras, since the boolean defaults to false and
        // missing strings read as null.
        assertEquals(Triple(true, "101", "xtream"), Triple(playNow.getBooleanExtra("EXTRA_PLAY_NOW", false), playNow.getStringExtra("EXTRA_CHANNEL_ID"), playNow.getStringExtra("EXTRA_IPTV_BACKEND")))
        compose.awaitUntil { compose.shows("Next channel") && compose.showsAlone("News One") }
    }
}
