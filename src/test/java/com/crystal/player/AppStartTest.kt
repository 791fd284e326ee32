package com.crystal.player

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.crystal.player.host.DeviceRule
import com.crystal.player.host.StandIns
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun standIns() = StandIns.start()
    }

    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(DeviceRule()).around(compose)

    @Test
    fun startsOnTheLoginScreen() {
        compose.waitUntil(10_000) { runCatching { compose.onNodeWithText("Sign in").assertExists() }.isSuccess }
    }
}
