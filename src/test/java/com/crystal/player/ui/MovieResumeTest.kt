/*
 * Plays a movie for more than ten seconds, goes Back, then reads the stored watch progress
 * straight from the repository in the app's Hilt graph. The assertion ties the kept position to
 * the measured play time. It fails on a missing report, and on a position past what was played or
 * past the film's duration.
 */
package com.crystal.player.ui

import android.os.SystemClock
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.crystal.player.MainActivity
import com.crystal.player.awaitText
import com.crystal.player.awaitUntil
import com.crystal.player.diagnostics.LiveProbeEntryPoint
import com.crystal.player.host.DeviceRule
import com.crystal.player.host.StandIns
import com.crystal.player.shows
import com.crystal.player.showsAlone
import com.crystal.player.signIn
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A movie stopped midway keeps its position and shows its progress. */
@RunWith(RobolectricTestRunner::class)
class MovieResumeTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun standIns() = StandIns.start()
    }

    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(DeviceRule()).around(compose)

    @Test
    fun movieStoppedMidwayKeepsItsPositionAndShowsProgress() {
        compose.signIn()
        compose.awaitText("Live TV")
        compose.onNodeWithText("Movies").performClick()
        compose.awaitUntil(30_000) { compose.shows("The Matrix") }
        compose.onNodeWithText("The Matrix").performClick()
        compose.awaitUntil { compose.showsAlone("The Matrix") && compose.shows("Audio") }
        // The player reports its position every ten seconds of playing.
        val started = SystemClock.uptimeMillis()
        compose.awaitUntil(30_000) { SystemClock.uptimeMillis() > started + 11_000 }
        // played is the uptime from the title showing to just before Back; e.g. 11_300 ms makes
        // the accepted position range 9_000..11_300.
        val played = SystemClock.uptimeMillis() - started
        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.awaitText("Watched", substring = true)

        // The entry point gives access to the application graph's repository without injecting
        // into the test class.
        val graph = EntryPointAccessors.fromApplication(compose.activity.application, LiveProbeEntryPoint::class.java)
        // runBlocking holds the test thread until the repository's answer is back, and a null
        // result fails the assertion below.
        val saved = runBlocking { graph.repository().getWatchProgress("201") }
        // What it keeps is the position of the ten-second report, within the time played.
        assertTrue("${saved?.position} ms kept after $played ms", saved != null && saved.position in 9_000..played && saved.position < saved.duration)
    }
}
