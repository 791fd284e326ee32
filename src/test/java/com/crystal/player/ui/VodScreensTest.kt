/*
 * Exercises the movie grid's sorting, genre filter, search and favourites, then a series' seasons
 * and episode playback, on the real activity. Filter results are read through titles, which keeps
 * only the candidate names on screen. Order is read from the nodes' bounds in the root, so the
 * checks follow what is displayed rather than any list the screen holds.
 */
package com.crystal.player.ui

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.crystal.player.MainActivity
import com.crystal.player.awaitText
import com.crystal.player.awaitUntil
import com.crystal.player.host.DeviceRule
import com.crystal.player.host.StandIns
import com.crystal.player.shows
import com.crystal.player.signIn
import com.crystal.player.videoLayouts
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Movies and series through the real activity, after the library sync from the provider stand-in. */
@RunWith(RobolectricTestRunner::class)
class VodScreensTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun standIns() = StandIns.start()
    }

    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(DeviceRule()).around(compose)

    private fun open(section: String) {
        compose.signIn()
        compose.awaitText("Live TV")
        compose.onNodeWithText(section).performClick()
    }

    /** The movie titles in reading order of the grid. */
    private fun gridOrder() = listOf("The Matrix", "Alien", "Drive", "Amelie")
        .map { it to compose.onNodeWithText(it).fetchSemanticsNode().boundsInRoot }
        .sortedWith(compareBy({ it.second.top }, { it.second.left })).map { it.first }

    /**
     * A set, not a list, so the comparison ignores the order nodes are found in; a title that is
     * not shown is dropped.
     */
    private fun titles(vararg candidates: String) = candidates.filter { compose.shows(it) }.toSet()

    @Test
    fun moviesFilterAndSeriesOpenTheirEpisodes() {
        open("Movies")
        // All four titles showing means the library has loaded before any sorting.
        compose.awaitUntil(30_000) { titles("The Matrix", "Alien", "Drive", "Amelie").size == 4 }
        compose.onNodeWithText("Z-A").performClick()
        // gridOrder sorts titles by their top edge, then their left edge, so rows read left to
        // right; Z-A gives The Matrix, Drive, Amelie, Alien, since T > D > Am > Al.
        compose.awaitUntil { gridOrder() == listOf("The Matrix", "Drive", "Amelie", "Alien") }
        compose.onNodeWithText("Drama").performClick()
        compose.awaitUntil { titles("The Matrix", "Alien", "Drive", "Amelie") == setOf("Drive", "Amelie") }
        compose.onNodeWithText("All").performClick()
        // With All restored, ali leaves Alien alone, so the match ignores the case of the capital
        // A.
        compose.onNodeWithText("Search").performTextInput("ali")
        compose.awaitUntil { titles("The Matrix", "Alien", "Drive", "Amelie") == setOf("Alien") }

        // The control is picked inside Alien's clickable card, so only Alien is favourited.
        compose.onNode(hasClickAction() and hasText("Add to favourites", substring = true) and hasAnyAncestor(hasClickAction() and hasText("Alien"))).performClick()
        compose.onNodeWithText("Clear").performClick()
        compose.onNodeWithText("Favourites").performClick()
        // With the search cleared, Favourites alone must still narrow the grid to Alien.
        compose.awaitUntil { titles("The Matrix", "Alien", "Drive", "Amelie") == setOf("Alien") }

        // Series: the detail lists each season's episodes, and an episode plays.
        compose.onNodeWithText("Series").performClick()
        compose.awaitUntil(30_000) { compose.shows("Dark") }
        compose.onNodeWithText("Dark").performClick()
        compose.awaitText("E1 · Secrets")
        compose.onNodeWithText("Season 2").performClick()
        compose.awaitText("E2 · Dark Matter")
        compose.onNodeWithText("E1 · Beginnings and Endings").performClick()
        // A non-empty set of video layouts shows the episode reached the player.
        compose.awaitUntil { compose.videoLayouts().isNotEmpty() }
    }
}
