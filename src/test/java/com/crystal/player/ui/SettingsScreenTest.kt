package com.crystal.player.ui

import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.crystal.player.MainActivity
import com.crystal.player.awaitText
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

/** The settings screen through the real activity. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun standIns() = StandIns.start()
    }

    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(DeviceRule()).around(compose)

    @Test
    fun settingsApplyToTheRunningAppAndAreKept() {
        compose.signIn()
        compose.awaitText("Settings")
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("EPG").performClick()
        compose.onNodeWithText("10").performClick()
        compose.onNodeWithText("LANGUAGE").performClick()
        compose.onNodeWithText("Polish").performClick()
        compose.awaitText("Telewizja")
        val prefs = compose.activity.getSharedPreferences("user_settings", Context.MODE_PRIVATE)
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
