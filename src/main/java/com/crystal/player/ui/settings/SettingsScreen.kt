/*
 * The settings screen: one section per SettingsCategory, each showing its state and calling the
 * view model's setters and actions. The VPN section asks for the user's consent through
 * VpnService.prepare before turning the tunnel on. Signing out ends the session, which takes the
 * app back to the login screen.
 */
package com.crystal.player.ui.settings

import android.app.Activity
import android.net.VpnService
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.crystal.player.data.UpdateManager
import com.crystal.player.ui.t
import com.crystal.player.ui.theme.ThemePreset

/**
 * Shows a label and a wrapping row of filter chips, one per option. A chip is marked when its
 * option equals `selected` by ==, so a stored value missing from `options` leaves every chip
 * unmarked. A click calls onSelect with that option even when it is already selected. Chip text
 * comes from `name`, which defaults to toString, so 1.2f shows as "1.2".
 */
@Composable
private fun <T> Choices(label: String, options: List<T>, selected: T, name: (T) -> String = { it.toString() }, onSelect: (T) -> Unit) {
    Text(label, color = MaterialTheme.colorScheme.onBackground)
    // FlowRow carries the ExperimentalLayoutApi marker, so it cannot be used without this opt-in;
    // it moves chips onto a new line when they no longer fit the width.
    @OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each entry becomes its own chip, so a duplicated option would give two chips that are
        // marked together.
        options.forEach { option ->
            FilterChip(selected = option == selected, onClick = { onSelect(option) }, label = { Text(name(option)) })
        }
    }
}

/**
 * Builds a two-chip Choices over true then false, so "on" is always the first chip and the stored
 * Boolean picks which one is marked.
 */
@Composable
private fun Toggle(label: String, value: Boolean, onChange: (Boolean) -> Unit) {
    // Both labels are looked up once, before Choices is called, so the name lambda only has to
    // choose between two ready strings.
    val on = t("On", "Wł.")
    val off = t("Off", "Wył.")
    Choices(label, listOf(true, false), value, { if (it) on else off }, onChange)
}

/**
 * The left column picks a category and the right column shows only that category's controls. Every
 * control reads uiState and writes through a view model call, so a control shows a new value only
 * after the state flow emits it.
 */
@Composable
fun SettingsScreen(viewModel: SettingsViewModel) {
    val state by viewModel.uiState.collectAsState()
    // rememberSaveable keeps the chosen category when the activity is recreated, and the enum can
    // be saved without a custom Saver; it starts on THEME.
    var category by rememberSaveable { mutableStateOf(SettingsCategory.THEME) }
    val context = LocalContext.current
    // Registered during composition because the launcher cannot be created inside a click handler.
    // RESULT_OK from the consent screen turns the tunnel on; any other result, including the user
    // backing out, goes to onVpnPermissionError.
    val consent = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) viewModel.toggleVpn(true) else viewModel.onVpnPermissionError()
    }

    Row(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Column(Modifier.width(180.dp).padding(8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // One chip per enum constant in declaration order, labelled with the raw constant name
            // and not with translated text.
            SettingsCategory.values().forEach { entry ->
                FilterChip(selected = entry == category, onClick = { category = entry }, label = { Text(entry.name) })
            }
        }
        // The detail column scrolls vertically, so long sections such as VPN or Jellyfin stay
        // reachable on short screens.
        Column(Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            when (category) {
                SettingsCategory.THEME -> Choices(t("Theme", "Motyw"), ThemePreset.values().toList(), state.theme, { it.displayName }, viewModel::setTheme)
                // The language is stored and compared as the plain strings "English" and "Polish".
                SettingsCategory.LANGUAGE -> Choices(t("Language", "Język"), listOf("English", "Polish"), state.appLanguage, onSelect = viewModel::setAppLanguage)
                SettingsCategory.SUBTITLES -> {
                    // Sizes are Floats compared with ==, so a stored 1.25f would mark none of
                    // these four chips.
                    Choices(t("Subtitle size", "Rozmiar napisów"), listOf(0.8f, 1.0f, 1.2f, 1.5f), state.subtitleSize, onSelect = viewModel::setSubtitleSize)
                    Choices(t("Subtitle language", "Język napisów"), listOf("Off", "English", "Polish"), state.preferredSubtitleLanguage, onSelect = viewModel::setPreferredSubtitleLanguage)
                }
                SettingsCategory.PLAYBACK -> {
                    Choices(t("Audio language", "Język dźwięku"), listOf("Original", "English", "Polish"), state.preferredAudioLanguage, onSelect = viewModel::setPreferredAudioLanguage)
                    Toggle(t("Hardware decoding", "Dekodowanie sprzętowe"), state.hardwareDecodingEnabled, viewModel::setHardwareDecodingEnabled)
                    Toggle(t("Audio passthrough", "Passthrough dźwięku"), state.audioPassthroughEnabled, viewModel::setAudioPassthroughEnabled)
                    Toggle("HDR", state.hdrVodEnabled, viewModel::setHdrVodEnabled)
                    Toggle(t("Live previews", "Podgląd na żywo"), state.livePreviewsEnabled, viewModel::setLivePreviewsEnabled)
                    // These are the names that VlcPlayerView's caching parameter matches: "Low"
                    // gives 500, "High" gives 3000 and anything else 1500 for live streams.
                    Choices(t("Caching", "Buforowanie"), listOf("Low", "Normal", "High"), state.playbackCaching, onSelect = viewModel::setPlaybackCaching)
                    // Hours are kept as strings, so the chip is marked only when the stored text
                    // is exactly "6", "12", "24" or "48".
                    Choices(t("Library refresh (hours)", "Odświeżanie biblioteki (godz.)"), listOf("6", "12", "24", "48"), state.vodRefreshInterval, onSelect = viewModel::setVodRefreshInterval)
                    Button(onClick = viewModel::triggerManualVodSync) { Text(t("Update library now", "Aktualizuj bibliotekę")) }
                }
                SettingsCategory.EPG -> {
                    // (-3..3).toList() gives the seven Ints from -3 to 3, zero included.
                    Choices(t("Guide offset (hours)", "Przesunięcie przewodnika (godz.)"), (-3..3).toList(), state.epgOffset, onSelect = viewModel::setEpgOffset)
                    Choices(t("Reminder lead (minutes)", "Przypomnienie (min)"), listOf(1, 5, 10, 15), state.reminderLeadMinutes, onSelect = viewModel::setReminderLeadMinutes)
                }
                SettingsCategory.VPN -> {
                    // The field shows state.vpnCode and passes each edit to setVpnCode, so typed
                    // text appears only once the state carries it back.
                    OutlinedTextField(state.vpnCode, viewModel::setVpnCode, label = { Text(t("Enrolment code", "Kod rejestracji")) }, singleLine = true)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Stays disabled while state.vpnLoading is true and can be pressed again
                        // only after that flag clears.
                        Button(onClick = viewModel::fetchAndDecryptVpn, enabled = !state.vpnLoading) { Text(t("Get servers", "Pobierz serwery")) }
                        Button(onClick = viewModel::clearVpnConfig) { Text(t("Clear", "Wyczyść")) }
                    }
                    // Server choice, toggle, status and test appear only when at least one server
                    // is known.
                    if (state.vpnServers.isNotEmpty()) {
                        // Chips are built over indices, so selection compares Ints and the label
                        // looks up the server's name; with servers [A, B] and
                        // selectedVpnServerIndex 1, B is marked.
                        Choices(t("Server", "Serwer"), state.vpnServers.indices.toList(), state.selectedVpnServerIndex, { state.vpnServers[it].name }, viewModel::selectVpnServer)
                        // Switching on calls VpnService.prepare, which returns an Intent while
                        // consent is still needed and null once granted. That Intent goes through
                        // the consent launcher; a null result, or switching off, calls toggleVpn
                        // directly, so turning the tunnel off never asks.
                        Toggle("VPN", state.vpnEnabled) { enabled ->
                            val request = if (enabled) VpnService.prepare(context) else null
                            if (request != null) consent.launch(request) else viewModel.toggleVpn(enabled)
                        }
                        Text(t("Status: ", "Stan: ") + state.vpnStatus.name, color = MaterialTheme.colorScheme.onBackground)
                        Button(onClick = viewModel::testVpnConnection, enabled = !state.vpnTestLoading) { Text(t("Test connection", "Test połączenia")) }
                        // The tested address and the test error are each shown only when they are
                        // non-null.
                        state.vpnTestedIp?.let { Text(t("Address: ", "Adres: ") + it, color = MaterialTheme.colorScheme.onBackground) }
                        state.vpnTestError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    }
                    // Outside the server check, so a failed server fetch is reported even when the
                    // list is empty.
                    state.vpnError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
                SettingsCategory.STATUS -> {
                    // A null account name or expiry date is shown as an empty value through
                    // orEmpty, and the label stays.
                    listOf(
                        t("User", "Użytkownik") to state.username, t("Server", "Serwer") to state.serverUrl,
                        t("Account", "Konto") to state.accountName.orEmpty(), t("Expires", "Wygasa") to state.expiryDate.orEmpty(),
                        t("Version", "Wersja") to state.appVersion,
                    ).forEach { (label, value) -> Text("$label: $value", color = MaterialTheme.colorScheme.onBackground) }
                    // logout gets an empty callback, so this screen takes no step of its own after
                    // signing out.
                    Button(onClick = { viewModel.logout {} }) { Text(t("Sign out", "Wyloguj")) }
                }
                SettingsCategory.JELLYFIN -> {
                    if (state.jellyfinConnected) {
                        // The server name falls back to the URL when it is null; a null display
                        // name leaves the text ending in " · ".
                        Text(t("Connected to ", "Połączono z ") + (state.jellyfinServerName ?: state.jellyfinServerUrl) + " · " + state.jellyfinDisplayName.orEmpty(), color = MaterialTheme.colorScheme.onBackground)
                        Button(onClick = viewModel::disconnectJellyfin) { Text(t("Disconnect", "Rozłącz")) }
                    } else {
                        OutlinedTextField(state.jellyfinServerUrl, viewModel::setJellyfinServerUrl, label = { Text(t("Server URL", "Adres serwera")) }, singleLine = true)
                        OutlinedTextField(state.jellyfinUsername, viewModel::setJellyfinUsername, label = { Text(t("Jellyfin user", "Użytkownik Jellyfin")) }, singleLine = true)
                        // PasswordVisualTransformation only masks what is drawn; the password is
                        // still plain text in state.jellyfinPassword.
                        OutlinedTextField(state.jellyfinPassword, viewModel::setJellyfinPassword, label = { Text(t("Jellyfin password", "Hasło Jellyfin")) }, singleLine = true, visualTransformation = PasswordVisualTransformation())
                        Button(onClick = viewModel::connectJellyfin, enabled = !state.jellyfinLoading) { Text(t("Connect", "Połącz")) }
                    }
                    // Placed after the if/else, so a Jellyfin error shows whether or not a
                    // connection exists.
                    state.jellyfinError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
                SettingsCategory.UPDATE -> {
                    // UpdateAvailable shows the offered version name with an install button, and
                    // Idle shows the no-update text.
                    when (val update = state.updateState) {
                        is UpdateManager.UpdateState.UpdateAvailable -> {
                            Text(t("Update available: ", "Dostępna aktualizacja: ") + update.info.versionName, color = MaterialTheme.colorScheme.onBackground)
                            Button(onClick = viewModel::installUpdate) { Text(t("Install", "Zainstaluj")) }
                        }
                        UpdateManager.UpdateState.Idle -> Text(t("No update found", "Brak aktualizacji"), color = MaterialTheme.colorScheme.onBackground)
                    }
                    // Placed outside the when, so a check can be started in any update state.
                    Button(onClick = viewModel::checkForUpdates) { Text(t("Check for updates", "Sprawdź aktualizacje")) }
                }
            }
        }
    }
}
