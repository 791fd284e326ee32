/*
 * Drives MainActivity under Robolectric from the start screen through sign-in to the live channel
 * list, checking the sign-in error text, category and favourite filtering, focus-driven previews
 * and the back press. StandIns.start runs once for the class before any test. The activity comes
 * from the compose rule, wrapped by DeviceRule. Every wait uses awaitText or awaitUntil, which
 * poll while moving the Robolectric and Compose clocks forward, so network answers and the app's
 * own delays can finish.
 */
package com.crystal.player

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import com.crystal.player.host.DeviceRule
import com.crystal.player.host.StandIns
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start, sign-in and the live TV screen, through the real activity against the provider stand-in. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun standIns() = StandIns.start()
    }

    /**
     * Applied only through the chain below, not as a rule of its own.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * DeviceRule is outermost, so its setup runs before the activity launches and its teardown
     * runs after the activity closes.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(DeviceRule()).around(compose)

    @Test
    fun signInErrorsShowTheirMessages() {
        compose.awaitText("Sign in")
        compose.onNodeWithText("Sign in").performClick()
        compose.awaitText("Enter your Xtream username and password")
        // The password is wrong, and the failure must surface as the generic request error awaited
        // next.
        compose.signIn("demo", "wrong")
        compose.awaitText("Xtream request failed. Check the server address, account and connection.")
    }

    @Test
    fun goodAccountBringsTheLiveChannelsWithNowPlaying() {
        compose.signIn()
        compose.awaitText("News at Noon", substring = true)
        compose.awaitText("Match Day", substring = true)
        // The set ignores card order; channelNames finds cards by their now-playing line and reads
        // each card's first text.
        assertEquals(setOf("News One", "World News", "Sport Live", "Sport Extra"), compose.channelNames().toSet())
    }

    @Test
    fun categoryAndFavouritesFilterTheChannels() {
        compose.signIn()
        compose.awaitText("Sport Live", substring = true)
        compose.onNodeWithText("Sport").performClick()
        compose.awaitUntil { compose.channelNames().toSet() == setOf("Sport Live", "Sport Extra") }

        val sportLiveCard = hasClickAction() and hasAnyDescendant(hasText("Sport Live"))
        // In the unmerged tree the card's name stays a separate descendant node, so the card
        // matcher can find it; the first clickable node inside that card is then clicked.
        compose.onAllNodes(hasClickAction() and hasAnyAncestor(sportLiveCard), useUnmergedTree = true)[0].performClick()
        compose.onNodeWithText("Favourites").performClick()
        // This is list equality, so Sport Live must be the only card left.
        compose.awaitUntil { compose.channelNames() == listOf("Sport Live") }
    }

    @Test
    fun focusedChannelStartsItsPreviewAndABrokenStreamShowsTheNotice() {
        compose.signIn()
        compose.awaitText("News One", substring = true)
        compose.onNodeWithText("News One", substring = true).performSemanticsAction(SemanticsActions.RequestFocus)
        // A VLCVideoLayout anywhere in the window's view tree means the focused channel's preview
        // has started.
        compose.awaitUntil { compose.videoLayouts().isNotEmpty() }

        compose.onNodeWithText("Sport Extra", substring = true).performSemanticsAction(SemanticsActions.RequestFocus)
        compose.awaitText("Preview unavailable", substring = true)
        // The notice takes the place of the video view, so no layout is left on screen.
        assertTrue(compose.videoLayouts().isEmpty())

        compose.onNodeWithText("News One", substring = true).performSemanticsAction(SemanticsActions.RequestFocus)
        compose.awaitUntil { compose.videoLayouts().isNotEmpty() && !compose.shows("Preview unavailable", substring = true) }
    }

    @Test
    fun backOnTheLiveScreenExitsTheApp() {
        compose.signIn()
        compose.awaitText("News One", substring = true)
        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.waitForIdle()
        // A back press on the live screen has nothing to return to, so the activity finishes.
        assertTrue(compose.activity.isFinishing)
    }
}
