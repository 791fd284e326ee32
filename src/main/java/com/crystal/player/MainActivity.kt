/*
 * Hosts the whole Compose UI in one activity and keeps the screen on. Launch and re-delivered
 * intents that carry a play-now request become a pending channel ID, which the navigation tree
 * reads and then clears through a callback. The content is layered: a theme and a language read
 * straight from preferences wrap a diagnostics gate. Inside the gate, the settings view model
 * supplies the real theme and language, a device clock, and a navigation tree keyed to the auth
 * session generation.
 */
package com.crystal.player

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import com.crystal.player.api.AuthManager
import com.crystal.player.diagnostics.Diagnostics
import com.crystal.player.diagnostics.DiagnosticsStartupGate
import com.crystal.player.ui.AppNavigation
import com.crystal.player.ui.LocalLanguage
import com.crystal.player.ui.ProvideDeviceTime
import com.crystal.player.ui.settings.SettingsViewModel
import com.crystal.player.ui.theme.CinemaTheme
import com.crystal.player.vpn.VpnManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(androidx.activity.ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    /**
     * Hilt fills both fields during super.onCreate, so they must not be read before that call.
     */
    @Inject lateinit var authManager: AuthManager
    @Inject lateinit var vpnManager: VpnManager

    // Holds a channel ID delivered via PLAY_NOW intent until AppNavigation can consume it.
    private val incomingChannelId = mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Handle the intent that launched the activity.
        handleIntent(intent)

        setContent {
            // Language read directly from the saved settings so it is available before
            // the settings ViewModel has loaded; falls back to English.
            val recoveryLanguage = remember {
                // The elvis fallback also covers a stored value that is null, so the local always
                // holds a non-null string.
                getSharedPreferences("user_settings", Context.MODE_PRIVATE)
                    .getString("appLanguage", "English") ?: "English"
            }
            // The outer theme uses its defaults because the user's saved theme is not known until
            // the settings view model exists.
            CinemaTheme {
                CompositionLocalProvider(LocalLanguage provides recoveryLanguage) {
                    DiagnosticsStartupGate {
                        val settingsViewModel: SettingsViewModel = hiltViewModel()
                        val uiState by settingsViewModel.uiState.collectAsState()
                        // This nested theme overrides the outer one with the theme from settings.
                        CinemaTheme(themePreset = uiState.theme) {
                            // App-wide clock provided at the root so everything below sees it.
                            ProvideDeviceTime {
                                // Update the language local once the settings have a real value.
                                CompositionLocalProvider(LocalLanguage provides uiState.appLanguage) {
                                    // Rebuild the navigation tree whenever the session generation
                                    // changes, so nothing from the previous session is kept.
                                    val sessionGeneration by authManager.sessionChanges.collectAsState()
                                    // When the generation changes, for example from 3 to 4,
                                    // everything remembered inside this block is discarded,
                                    // including the two callbacks remembered on the activity.
                                    key(sessionGeneration) {
                                        // Reading the state here makes a new intent recompose this
                                        // scope with the new ID.
                                        val channelId by incomingChannelId
                                        AppNavigation(
                                            authManager              = authManager,
                                            settingsViewModel        = settingsViewModel,
                                            incomingPlayChannelId    = channelId,
                                            onPlayChannelConsumed    = remember(this) {
                                                { incomingChannelId.value = null }
                                            },
                                            onClose                  = remember(this) {
                                                {
                                                    // Record a clean exit, stop the tunnel and
                                                    // remove the task from Recents.
                                                    Diagnostics.cleanExit()
                                                    // The tunnel is stopped before the task is finished,
                                                    // so it is not left running after the UI goes away.
                                                    vpnManager.stopVpn()
                                                    finishAndRemoveTask()
                                                }
                                            },
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Called when the activity is already running and receives a new intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // onCreate runs only once per instance, so without this a play request delivered to the
        // running activity would be dropped.
        handleIntent(intent)
    }

    /**
     * The ID is set only when both the play flag and the "xtream" backend match; otherwise any
     * pending ID is left as it is.
     */
    private fun handleIntent(intent: Intent?) {
        intent ?: return
        if (intent.getBooleanExtra("EXTRA_PLAY_NOW", false) &&
            intent.getStringExtra("EXTRA_IPTV_BACKEND") == "xtream"
        ) {
            // If the channel extra is absent, this stores null and clears any ID still pending.
            incomingChannelId.value = intent.getStringExtra("EXTRA_CHANNEL_ID")
        }
    }
}
