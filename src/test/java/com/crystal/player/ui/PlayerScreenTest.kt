package com.crystal.player.ui

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.crystal.player.MainActivity
import com.crystal.player.awaitText
import com.crystal.player.awaitUntil
import com.crystal.player.host.DeviceRule
import com.crystal.player.host.StandIns
import com.crystal.player.shows
import com.crystal.player.showsAlone
import com.crystal.player.signIn
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The full-screen player through the real activity, with the provider and libVLC stand-ins. */
@RunWith(RobolectricTestRunner::class)
class PlayerScreenTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun standIns() = StandIns.start()
    }

    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(DeviceRule()).around(compose)

    @Test
    fun liveChannelPlaysSwitchesRecoversAndBackCloses() {
        compose.signIn()
        compose.awaitText("News One", substring = true)
        compose.onNodeWithText("News One", substring = true).performClick()
        compose.awaitText("Next channel")
        compose.awaitText("News at Noon", substring = true)

        // Channel down moves to the next channel in the list.
        compose.onNodeWithText("Next channel").performClick()
        compose.awaitUntil { compose.showsAlone("Sport Extra") }

        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.awaitUntil { !compose.shows("Next channel") }

        // A channel whose stream fails is reopened, then the player moves on to a working neighbour.
        compose.onNodeWithText("Sport Extra", substring = true).performClick()
        compose.awaitUntil(30_000) { compose.showsAlone("Sport Live") || compose.showsAlone("News One") }
    }

    @Test
    fun anEpisodeMovesOnToTheNextOne() {
        compose.signIn()
        compose.awaitText("Live TV")
        compose.onNodeWithText("Series").performClick()
        compose.awaitUntil(30_000) { compose.shows("Dark") }
        compose.onNodeWithText("Dark").performClick()
        compose.awaitText("E1 · Secrets")
        compose.onNodeWithText("E1 · Secrets").performClick()
        compose.awaitText("S1 · E1 · Secrets")
        compose.onNodeWithText("Next episode").performClick()
        compose.awaitText("S1 · E2 · Lies")
    }
}
