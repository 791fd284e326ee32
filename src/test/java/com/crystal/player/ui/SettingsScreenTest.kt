/*
 * Changes settings on the real activity and checks that they take effect at once and are written
 * to shared preferences. NATIVE graphics mode lets the decor view be drawn into a bitmap with real
 * pixels, so choosing Ruby Dark is seen as a colour change at the screen's corner. The second test
 * signs out from the STATUS tab and expects the sign-in screen.
 */
package com.crystal.player.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.crystal.player.MainActivity
import com.crystal.player.awaitText
import com.crystal.player.awaitUntil
import com.crystal.player.host.DeviceRule
import com.crystal.player.host.StandIns
import com.crystal.player.signIn
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The settings screen through the real activity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsScreenTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun standIns() = StandIns.start()
    }

    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(DeviceRule()).around(compose)

    /** The colour of the screen's bottom-right corner, where the settings background shows. */
    private fun cornerColour(): Int {
        // Waiting for idle first lets the latest recomposition draw before the pixel is read.
        compose.waitForIdle()
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Four pixels in from both edges keeps the sample off the very border of the view.
        return bitmap.getPixel(view.width - 4, view.height - 4)
    }

    @Test
    fun settingsApplyToTheRunningAppAndAreKept() {
        compose.signIn()
        compose.awaitText("Settings")
        compose.onNodeWithText("Settings").performClick()
        val before = cornerColour()
        compose.onNodeWithText("Ruby Dark").performClick()
        // Only a change is asserted, not a particular colour.
        compose.awaitUntil { cornerColour() != before }
        compose.onNodeWithText("EPG").performClick()
        compose.onNodeWithText("10").performClick()
        compose.onNodeWithText("LANGUAGE").performClick()
        compose.onNodeWithText("Polish").performClick()
        // This label appears only once the language change has been applied to the running
        // screens.
        compose.awaitText("Telewizja")
        val prefs = compose.activity.getSharedPreferences("user_settings", Context.MODE_PRIVATE)
        // Both stored values are checked in one pair; a missing key reads as null or 0.
        assertEquals("Polish" to 10, prefs.getString("appLanguage", null) to prefs.getInt("reminderLeadMinutes", 0))
    }

    @Test
    fun signingOutReturnsToTheLoginScreen() {
        compose.signIn()
        compose.awaitText("Settings")
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("STATUS").performClick()
        compose.awaitText("User: demo")
        compose.onNodeWithText("Sign out").performClick()
        compose.awaitText("Sign in")
    }
}
