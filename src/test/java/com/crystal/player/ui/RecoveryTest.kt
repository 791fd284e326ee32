package com.crystal.player.ui

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.crystal.player.MainActivity
import com.crystal.player.awaitText
import com.crystal.player.awaitUntil
import com.crystal.player.host.DeviceRule
import com.crystal.player.host.StandIns
import com.crystal.player.startApp
import com.crystal.player.provokeCrash
import com.crystal.player.sendReport
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder

/** The recovery screen at the start after a failed run, through the real activity. */
@RunWith(RobolectricTestRunner::class)
class RecoveryTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun standIns() = StandIns.start()
    }

    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(DeviceRule()).around(compose)

    /** Back on the sign-in screen: the app's clean exit. */
    private fun exitCleanly(app: ActivityScenario<MainActivity>) {
        compose.awaitText("Sign in")
        app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
    }

    private fun continueToApp() {
        // The button is enabled once no send or export is under way.
        compose.awaitUntil { compose.onAllNodes(hasText("Continue to app") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Continue to app").performClick()
        compose.awaitText("Sign in")
    }

    @Test
    fun crashBringsRecoveryAtTheNextStartWhereTheReportIsSentExportedAndContinued() {
        var app = startApp()
        // The crash alone decides: the run's start marker is cleared first, as a clean exit does.
        exitCleanly(app)
        provokeCrash()
        app = startApp(app)

        compose.awaitText("Startup recovery")
        val events = compose.sendReport()!!.getJSONArray("events")
        assertEquals("JAVA_CRASH", events.getJSONObject(events.length() - 1).getString("event"))

        compose.onNodeWithText("Export or share file").performClick()
        var chooser: Intent? = null
        compose.awaitUntil { app.onActivity { chooser = shadowOf(it).nextStartedActivity }; chooser != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)

        continueToApp()
        // Continuing acknowledged the crash: after a clean exit the next start is a normal one.
        exitCleanly(app)
        startApp(app).use { compose.awaitText("Sign in") }
    }

    @Test
    fun anEarlyEndOrTheSystemsRecordOfASevereExitBringsRecovery() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        fun systemRecords(reason: Int) = shadowOf(context.getSystemService(ActivityManager::class.java)).addApplicationExitInfo(
            ApplicationExitInfoBuilder.newBuilder().setProcessName(context.packageName).setReason(reason)
                .setTimestamp(System.currentTimeMillis()).build(),
        )
        var app = startApp()
        // A run that ends within its first minute without a clean exit.
        compose.awaitText("Sign in")
        app = startApp(app)
        continueToApp()

        systemRecords(ApplicationExitInfo.REASON_ANR)
        exitCleanly(app)
        app = startApp(app)
        continueToApp()

        // An exit the user asked for is no failure.
        systemRecords(ApplicationExitInfo.REASON_USER_REQUESTED)
        exitCleanly(app)
        startApp(app).use { compose.awaitText("Sign in") }
    }
}
