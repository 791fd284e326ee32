/*
 * Covers the app's outward services on the real activity: sending and exporting a diagnostics
 * report, offering an update and handing its package to the installer, and enrolling, connecting,
 * testing and clearing the VPN. Started activities are read from Robolectric shadows, peeked while
 * waiting and then taken, so each check sees the intent the screen just launched. The update test
 * also calls UpdatePolicy.requireAllowedUrl directly with URLs that must be refused.
 */
package com.crystal.player.ui

import android.content.Intent
import android.view.KeyEvent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.crystal.player.MainActivity
import com.crystal.player.awaitText
import com.crystal.player.awaitUntil
import com.crystal.player.grantVpnConsent
import com.crystal.player.pressKey
import com.crystal.player.sendReport
import com.crystal.player.data.UpdatePolicy
import com.crystal.player.host.DeviceRule
import com.crystal.player.host.StandIns
import com.crystal.player.shows
import com.crystal.player.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Diagnostics reports, updates and the VPN through the real activity, against the HTTPS stand-ins. */
@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun standIns() = StandIns.start()
    }

    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(DeviceRule()).around(compose)

    /**
     * Reads from the application's shadow, where the installer intent is recorded, and consumes
     * the intent it returns.
     */
    private fun nextStartedActivity(): Intent? = shadowOf(compose.activity.application).nextStartedActivity

    @Test
    fun reportIsSentAcknowledgedAndExported() {
        // No sign-in comes first, because Help & diagnostics is reachable from the first screen.
        compose.awaitText("Help & diagnostics")
        compose.onNodeWithText("Help & diagnostics").performClick()
        // Back while the report is on its way leaves the dialog open until its status shows.
        assertNotNull(compose.sendReport { pressKey(compose.activity, KeyEvent.KEYCODE_BACK) })

        compose.onNodeWithText("Export or share file").performClick()
        // Peeking waits without consuming, so the next line can still take the chooser intent.
        compose.awaitUntil { shadowOf(compose.activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
    }

    @Test
    fun newerReleaseIsOfferedAndHandedToTheInstaller() {
        compose.signIn()
        compose.awaitText("Settings")
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("UPDATE").performClick()
        compose.awaitText("Update available: 3.0.7")
        compose.onNodeWithText("Install").performClick()
        compose.awaitUntil { shadowOf(compose.activity.application).peekNextStartedActivity() != null }
        val install = nextStartedActivity()!!
        // Comparing pairs checks the action and the MIME type together.
        assertEquals(Intent.ACTION_VIEW to "application/vnd.android.package-archive", install.action to install.type)
        // The package is handed over as a content URI under the app's FileProvider authority, not
        // as a file path.
        assertTrue(install.data!!.toString().startsWith("content://com.crystal.player.fileprovider/"))

        // Only approved HTTPS origins may serve a package.
        for (url in listOf("http://updates.example/p.apk", "https://evil.example/p.apk", "https://updates.example:8443/p.apk")) {
            // Each URL breaks one rule (plain HTTP, another host or a non-default port), and
            // runCatching turns the required throw into a failure result.
            assertTrue(runCatching { UpdatePolicy.requireAllowedUrl(url) }.isFailure)
        }
    }

    @Test
    fun vpnEnrolsConnectsTestsAndClears() {
        compose.signIn()
        compose.awaitText("Settings")
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("VPN").performClick()
        compose.onNodeWithText("Enrolment code").performTextInput("NOT-A-CODE")
        compose.onNodeWithText("Get servers").performClick()
        // An unknown code must end in the error text rather than a server list.
        compose.awaitUntil(30_000) { compose.shows("Could not load VPN servers. Check the passcode and connection.") }

        // The field is found by the text it now holds, since it is cleared before the valid code
        // goes in.
        compose.onNodeWithText("NOT-A-CODE").performTextClearance()
        // Leading and trailing spaces around the code still let servers load.
        compose.onNodeWithText("Enrolment code").performTextInput(" HOME-VPN-2026 ")
        compose.onNodeWithText("Get servers").performClick()
        compose.awaitUntil(30_000) { compose.shows("Berlin") }
        compose.onNodeWithText("Berlin").performClick()
        compose.onNodeWithText("On").performClick()
        // The system asks for the user's consent; the user grants it.
        compose.awaitUntil { shadowOf(compose.activity).peekNextStartedActivityForResult() != null }
        grantVpnConsent(compose.activity)
        compose.awaitText("Status: CONNECTED")
        compose.onNodeWithText("Test connection").performClick()
        compose.awaitText("Address: 127.0.0.1")
        compose.onNodeWithText("Off").performClick()
        compose.awaitText("Status: DISCONNECTED")
        compose.onNodeWithText("Clear").performClick()
        compose.awaitUntil { !compose.shows("Berlin") }
    }
}
