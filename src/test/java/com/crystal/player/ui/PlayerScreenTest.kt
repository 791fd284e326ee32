package com.crystal.player.ui

import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import com.crystal.player.MainActivity
import com.crystal.player.awaitText
import com.crystal.player.awaitUntil
import com.crystal.player.host.DeviceRule
import com.crystal.player.host.StandIns
import com.crystal.player.pressKey
import com.crystal.player.shows
import com.crystal.player.showsAlone
import com.crystal.player.signIn
import com.crystal.player.videoLayouts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.interfaces.IMedia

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

    /** A channel, played from the live screen in the full-screen player. */
    private fun playChannel(name: String) {
        compose.awaitText(name, substring = true)
        compose.onNodeWithText(name, substring = true).performClick()
        compose.awaitText("Next channel")
    }

    @Test
    fun liveChannelPlaysSwitchesRecoversAndBackCloses() {
        compose.signIn()
        playChannel("Sport Live")
        compose.awaitText("Match Day", substring = true)

        // Channel down moves to the next channel in the list (by name: News One, Sport Extra, Sport Live, World News).
        compose.onNodeWithText("Next channel").performClick()
        compose.awaitUntil { compose.showsAlone("World News") }

        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.awaitUntil { !compose.shows("Next channel") }

        // A channel whose stream fails is reopened, then the player moves on to a working neighbour.
        compose.onNodeWithText("Sport Extra", substring = true).performClick()
        compose.awaitUntil(30_000) { compose.showsAlone("Sport Live") || compose.showsAlone("News One") }
    }

    @Test
    fun theRemoteOpensALiveChannelAndSwitchesItFromThePlayersControls() {
        compose.signIn()
        compose.awaitText("Sport Live", substring = true)
        compose.onNodeWithText("Sport Live", substring = true).performSemanticsAction(SemanticsActions.RequestFocus)
        pressKey(compose.activity, KeyEvent.KEYCODE_DPAD_CENTER)
        compose.awaitText("Next channel")
        compose.onNodeWithText("Previous channel").assertIsFocused()

        pressKey(compose.activity, KeyEvent.KEYCODE_DPAD_DOWN)
        compose.awaitUntil { compose.showsAlone("World News") }
    }

    @Test
    fun anEpisodeMovesOnToTheNextOneAndBackReturnsToTheSeries() {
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
        // Back closes the player over the series detail, which stays.
        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.awaitUntil { !compose.shows("Next episode") && compose.shows("E1 · Secrets") }
    }

    private fun player() = compose.videoLayouts().mapNotNull { it.player }.single()

    /** What the player on screen was given: libVLC's options, the media's options and its decoder choice. */
    private fun playerGiven(): Triple<List<String>, List<String>, Boolean> {
        val player = player()
        val media = player.media as Media
        return Triple((player.libVLC as LibVLC).options, media.options, media.hwDecoderEnabled)
    }

    @Test
    fun playbackSettingsReachThePlayer() {
        compose.signIn()
        playChannel("News One")
        val (instance, media, hardware) = playerGiven()
        assertTrue("--spdif" in instance && ":network-caching=1500" in media && hardware)
        compose.activity.onBackPressedDispatcher.onBackPressed()

        // Settings › PLAYBACK: hardware decoding off, audio passthrough off, high caching.
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("PLAYBACK").performClick()
        compose.awaitText("Hardware decoding")
        compose.onAllNodesWithText("Off")[0].performClick()
        compose.onAllNodesWithText("Off")[1].performClick()
        compose.onNodeWithText("High").performScrollTo().performClick()
        compose.onNodeWithText("Live TV").performClick()
        playChannel("News One")
        val (instanceNow, mediaNow, hardwareNow) = playerGiven()
        assertTrue("--no-spdif" in instanceNow && ":network-caching=3000" in mediaNow && !hardwareNow)
    }

    /** The id of the track of this type and language in the stream on screen, once it is found. */
    private fun track(type: Int, language: String): Int? {
        val media = player().media!!
        return (0 until media.trackCount).map(media::getTrack).singleOrNull { it.type == type && it.language == language }?.id
    }

    @Test
    fun tracksFollowThePreferredLanguagesAndTheMenus() {
        compose.signIn()
        compose.awaitText("Settings")
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("PLAYBACK").performClick()
        compose.onNodeWithText("Polish").performClick()
        compose.onNodeWithText("SUBTITLES").performClick()
        compose.onNodeWithText("Polish").performClick()

        // A live channel opens on its Polish audio, subtitles off; the Audio menu lists both and switches.
        compose.onNodeWithText("Live TV").performClick()
        playChannel("News One")
        compose.awaitUntil { player().audioTrack == track(IMedia.Track.Type.Audio, "pol") }
        assertEquals(-1, player().spuTrack)
        compose.onNodeWithText("Audio").performClick()
        compose.awaitText("Audio 2 (pol)")
        compose.onNodeWithText("Audio 1 (eng)").performClick()
        compose.awaitUntil { player().audioTrack == track(IMedia.Track.Type.Audio, "eng") }
        compose.activity.onBackPressedDispatcher.onBackPressed()

        // A film opens with its Polish subtitles on.
        compose.onNodeWithText("Movies").performClick()
        compose.awaitUntil(30_000) { compose.shows("The Matrix") }
        compose.onNodeWithText("The Matrix").performClick()
        compose.awaitUntil { compose.shows("Subtitles") && player().spuTrack == track(IMedia.Track.Type.Text, "pol") }
    }
}
