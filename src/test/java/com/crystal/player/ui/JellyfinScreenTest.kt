/*
 * Connects the Jellyfin section through Settings, then browses, favourites, plays and resumes
 * library items on the real activity, with StandIns.start() run once before the class. Playback is
 * left running past a ten-second mark before Back, so the film appears under Continue Watching.
 * Resume must then bring the same player back with its Audio control.
 */
package com.crystal.player.ui

import android.os.SystemClock
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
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

/** The Jellyfin screen through the real activity, against the Jellyfin stand-in. */
@RunWith(RobolectricTestRunner::class)
class JellyfinScreenTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun standIns() = StandIns.start()
    }

    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(DeviceRule()).around(compose)

    @Test
    fun libraryBrowsesPlaysAndResumes() {
        compose.signIn()
        compose.awaitText("Settings")
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("JELLYFIN").performClick()
        // The three fields are found by their label text, and the connection only counts once the
        // connected message with the server's name appears.
        compose.onNodeWithText("Server URL").performTextInput("http://jellyfin.example:8096")
        compose.onNodeWithText("Jellyfin user").performTextInput("viewer")
        compose.onNodeWithText("Jellyfin password").performTextInput("viewer-pass")
        compose.onNodeWithText("Connect").performClick()
        compose.awaitText("Connected to Stand-in Jellyfin", substring = true)

        compose.onNodeWithText("Jellyfin").performClick()
        compose.awaitText("Coco")
        // Matches the clickable favourites control inside Coco's clickable card, so another card's
        // favourites button cannot be hit.
        compose.onNode(hasClickAction() and hasText("Add to favourites", substring = true) and hasAnyAncestor(hasClickAction() and hasText("Coco"))).performClick()
        compose.onNodeWithText("Favourites").performClick()
        // The Favourites filter passes only when Coco is listed and Arrival, which was not
        // favourited, is gone.
        compose.awaitUntil { compose.shows("Coco") && !compose.shows("Arrival") }

        // More than one node reads Series here, so the last one is used; the same holds for Movies
        // below.
        compose.onAllNodesWithText("Series").onLast().performClick()
        compose.awaitText("Northern Lights")
        compose.onNodeWithText("Northern Lights").performClick()
        compose.awaitText("E2 · The Long Night")
        // Back leaves the series detail so the section tabs can be reached again.
        compose.activity.onBackPressedDispatcher.onBackPressed()

        // A film plays in the shared player.
        compose.onAllNodesWithText("Movies").onLast().performClick()
        compose.awaitText("Arrival")
        compose.onNodeWithText("Arrival").performClick()
        compose.awaitUntil { compose.showsAlone("Arrival") && compose.shows("Audio") }

        // Stopped midway, it shows under Continue Watching, and Resume plays it on.
        val reported = SystemClock.uptimeMillis() + 11_000
        compose.awaitUntil(30_000) { SystemClock.uptimeMillis() > reported }
        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.onNodeWithText("Continue Watching").performClick()
        // The list is the films left midway once it has loaded: Arrival alone.
        compose.awaitUntil { compose.onAllNodesWithText("Resume").fetchSemanticsNodes().size == 1 && !compose.shows("Coco") }
        compose.onNodeWithText("Resume").performClick()
        compose.awaitUntil { compose.showsAlone("Arrival") && compose.shows("Audio") }
    }
}
