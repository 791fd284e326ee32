/*
 * Drives the app UI under Compose test rules to connect a Jellyfin account, browse its library and
 * report playback, waiting on view model state for each result. The test signs in, opens Settings,
 * and tries a blank URL, a wrong password and then valid details. It then sorts, favourites and
 * filters the library and loads a series. The playback client from the app's graph builds a
 * direct-play URL and sends start, progress and stop reports. Finally the activity is relaunched
 * after StandIns.restartJellyfin() to see the stored session rejected.
 */
package com.crystal.player.jellyfin

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.crystal.player.MainActivity
import com.crystal.player.awaitText
import com.crystal.player.awaitUntil
import com.crystal.player.diagnostics.LiveProbeEntryPoint
import com.crystal.player.host.DeviceRule
import com.crystal.player.host.StandIns
import com.crystal.player.model.VodSort
import com.crystal.player.signIn
import com.crystal.player.ui.jellyfin.JellyfinViewModel
import com.crystal.player.ui.settings.SettingsViewModel
import dagger.hilt.android.EntryPointAccessors
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Jellyfin account, library and playback reports, as the app joins them, against the Jellyfin stand-in. */
@RunWith(RobolectricTestRunner::class)
class JellyfinTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun standIns() = StandIns.start()
    }

    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(DeviceRule()).around(compose)

    /**
     * Each field is cleared before typing because the test reuses the same fields for three
     * connect attempts.
     */
    private fun connect(url: String, user: String, password: String) {
        listOf("Server URL" to url, "Jellyfin user" to user, "Jellyfin password" to password).forEach { (field, text) ->
            compose.onNodeWithText(field).performTextClearance()
            compose.onNodeWithText(field).performTextInput(text)
        }
        compose.onNodeWithText("Connect").performClick()
    }

    @Test
    fun accountLibraryAndPlaybackReports() = runBlocking {
        compose.signIn()
        compose.awaitText("Settings")
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("JELLYFIN").performClick()
        // Takes the activity's own view model, so the test reads the same uiState the screen
        // shows.
        val settings = ViewModelProvider(compose.activity)[SettingsViewModel::class.java]
        connect("", "viewer", "viewer-pass")
        compose.awaitText("Server URL and username are required.")
        connect("http://jellyfin.example:8096", "viewer", "wrong")
        // Waits until loading ends with an error set. The account must then be reported as not
        // connected.
        compose.awaitUntil { !settings.uiState.value.jellyfinLoading && settings.uiState.value.jellyfinError != null }
        assertEquals(false, settings.uiState.value.jellyfinConnected)
        connect("http://jellyfin.example:8096", "viewer", "viewer-pass")
        compose.awaitText("Connected to Stand-in Jellyfin", substring = true)

        // The library by category, with sort and favourites, and a series' seasons and episodes.
        val library = ViewModelProvider(compose.activity)[JellyfinViewModel::class.java]
        fun titles() = library.uiState.value.filteredItems.map { it.title }
        // awaitUntil is needed because the library loads asynchronously. A to Z is the order
        // before any sort is set.
        compose.awaitUntil { titles() == listOf("Arrival", "Brooklyn", "Coco") }
        library.setSortOrder(VodSort.ZA)
        compose.awaitUntil { titles() == listOf("Coco", "Brooklyn", "Arrival") }
        // toggleFavorite takes the item's id. The flag must then show in the filtered list, and
        // category "fav" lists only Brooklyn.
        library.toggleFavorite(library.uiState.value.filteredItems.first { it.title == "Brooklyn" }.id)
        compose.awaitUntil { library.uiState.value.filteredItems.first { it.title == "Brooklyn" }.isFavorite }
        library.selectCategory("fav")
        compose.awaitUntil { titles() == listOf("Brooklyn") }
        library.selectCategory("series")
        compose.awaitUntil { titles() == listOf("Northern Lights") }
        library.loadSeriesInfo(library.uiState.value.filteredItems.single())
        // The series' info must carry two seasons and the episodes of its first season, in the
        // listed order.
        compose.awaitUntil {
            val info = library.uiState.value.selectedSeriesInfo
            info?.seasons?.size == 2 && info.episodes.map { it.title } == listOf("Arrival at Dusk", "The Long Night")
        }

        // Playback: a direct-play URL with its header, and reports that the server keeps.
        val playback = EntryPointAccessors.fromApplication(compose.activity.application, LiveProbeEntryPoint::class.java).jellyfin()
        val arrival = UUID.fromString("0b9f3b7e-1f43-4c7e-9d0e-1a2b3c4d5e01")
        // The direct-play URL points at the server's Videos path. playbackHeaders supplies an
        // Authorization header carrying a token for it.
        val url = playback.getDirectPlayUrl(arrival)
        assertTrue(url.startsWith("http://jellyfin.example:8096/Videos/"))
        assertTrue(playback.playbackHeaders(url).getValue("Authorization").contains("Token="))
        // One session key ties the start, progress and stop reports together. Stopping at
        // 1,200,000 ms makes that the resume position, and the item then shows under "resume".
        val key = playback.getSessionKey()
        playback.reportPlaybackStart(arrival, 0, key)
        playback.reportPlaybackProgress(arrival, 600_000, false, key)
        playback.reportPlaybackStopped(arrival, 1_200_000, key)
        assertEquals(1_200_000L, playback.getResumePositionMs(arrival, key))
        library.selectCategory("resume")
        compose.awaitUntil { titles() == listOf("Arrival") }
        // markPlayed clears the resume position, so getResumePositionMs returns null.
        playback.markPlayed(arrival, key)
        assertEquals(null, playback.getResumePositionMs(arrival, key))

        // At the next start the stored session is checked with the server; one it no longer
        // knows is cleared.
        StandIns.restartJellyfin()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.awaitUntil {
                // onActivity runs its block on the main thread before returning, so the flag is
                // set when the condition is checked.
                var expired = false
                scenario.onActivity { expired = ViewModelProvider(it)[SettingsViewModel::class.java].uiState.value.jellyfinError == "Session expired. Please reconnect." }
                expired
            }
        }
    }
}
