/*
 * Backs the settings screen with one SettingsUiState held in a MutableStateFlow. Values are seeded
 * from two preference stores and AuthManager; each setter writes its preference first and then
 * copies the new value into the state, while the init block keeps account, update and VPN status
 * fields current by collecting their flows in viewModelScope. Jellyfin login runs as a cancellable
 * job whose result is dropped once cancelled. The VPN flow turns a passcode into a server list:
 * parse the code, download an encrypted bundle, decrypt it and persist it as JSON, with a
 * generation counter guarding against stale fetches. Each CONNECTED status triggers a public IP
 * lookup.
 */
package com.crystal.player.ui.settings

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.crystal.player.api.AuthManager
import com.crystal.player.data.UpdateManager
import com.crystal.player.data.sync.VodSyncManager
import com.crystal.player.jellyfin.JellyfinAuthRepository
import com.crystal.player.jellyfin.JellyfinSettingsStore
import com.crystal.player.ui.theme.ThemePreset
import com.crystal.player.util.SecurePreferences
import com.crystal.player.util.downloadBytes
import com.crystal.player.vpn.DecryptedVpnServer
import com.crystal.player.vpn.VpnDecryptor
import com.crystal.player.vpn.VpnEnrollment
import com.crystal.player.vpn.VpnManager
import com.crystal.player.vpn.VpnStatus
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

@HiltViewModel
class SettingsViewModel @Inject constructor(
    internal val authManager: AuthManager,
    private val updateManager: UpdateManager,
    private val jellyfinAuthRepository: JellyfinAuthRepository,
    val jellyfinSettingsStore: JellyfinSettingsStore,
    private val vpnManager: VpnManager,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * General playback and UI preferences; every setter below writes here with apply(), so the
     * disk write is asynchronous while the state update is immediate.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("user_settings", Context.MODE_PRIVATE)
    /**
     * VPN code, server list, selected index and enabled flag live in a separate store opened
     * through SecurePreferences, so clearVpnConfig can remove them without touching user_settings.
     */
    internal val vpnPrefs: SharedPreferences = SecurePreferences.open(context, "vpn_settings")

    /**
     * Every field is read synchronously at construction, so the first collected value already
     * reflects persisted settings; later changes arrive only through the setters and the
     * collectors in init.
     */
    internal val _uiState = MutableStateFlow(
        SettingsUiState(
            username = authManager.username,
            serverUrl = authManager.serverUrl,
            accountName = authManager.accountName,
            expiryDate = authManager.expiryDate,
            isBlocked = authManager.isBlocked,
            subtitleSize = prefs.getFloat("subtitleSize", 1.0f),
            preferredSubtitleLanguage = prefs.getString("preferredSubtitleLanguage", "English") ?: "English",
            preferredAudioLanguage = prefs.getString("preferredAudioLanguage", "Original") ?: "Original",
            hardwareDecodingEnabled = prefs.getBoolean("hardwareDecodingEnabled", true),
            audioPassthroughEnabled = prefs.getBoolean("audioPassthroughEnabled", true),
            hdrVodEnabled = prefs.getBoolean("hdrVodEnabled", true),
            epgOffset = authManager.epgOffset,
            reminderLeadMinutes = prefs.getInt("reminderLeadMinutes", 1),
            appVersion = "3.0.6",
            livePreviewsEnabled = prefs.getBoolean("livePreviewsEnabled", true),
            playbackCaching = prefs.getString("playbackCaching", "Normal") ?: "Normal",
            theme = ThemePreset.valueOf(prefs.getString("theme", "CRYSTAL_BLUE") ?: "CRYSTAL_BLUE"),
            appLanguage = prefs.getString("appLanguage", "English") ?: "English",
            vodRefreshInterval = prefs.getString("vodRefreshInterval", "24") ?: "24",
            vpnCode = vpnPrefs.getString("vpnCode", "") ?: "",
            vpnServers = run {
                // Servers are stored as a JSON array of objects with "name" and "config" keys, the
                // same shape fetchAndDecryptVpn writes.
                val jsonStr = vpnPrefs.getString("vpnServersJson", null)
                val list = mutableListOf<DecryptedVpnServer>()
                if (!jsonStr.isNullOrBlank()) {
                    // A parse error is printed and swallowed; entries added before the failing
                    // element stay in the list, and a missing or blank value gives an empty list.
                    try {
                        val arr = JSONArray(jsonStr)
                        for (i in 0 until arr.length()) {
                            val obj = arr.getJSONObject(i)
                            list.add(DecryptedVpnServer(obj.getString("name"), obj.getString("config")))
                        }
                    } catch (e: Exception) { e.printStackTrace() }
                }
                list
            },
            selectedVpnServerIndex = vpnPrefs.getInt("selectedVpnServerIndex", 0),
            vpnEnabled = vpnPrefs.getBoolean("vpnEnabled", false)
        )
    )
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    /**
     * Collectors are launched before the VPN auto-start below, so the status change caused by
     * startVpn is observed.
     */
    init {
        viewModelScope.launch {
            // Account fields are re-read from AuthManager on every session change rather than
            // taken from the emitted value, so the state always mirrors what AuthManager currently
            // returns.
            authManager.sessionChanges.collect {
                _uiState.update {
                    it.copy(
                        username = authManager.username,
                        serverUrl = authManager.serverUrl,
                        accountName = authManager.accountName,
                        expiryDate = authManager.expiryDate,
                        isBlocked = authManager.isBlocked
                    )
                }
            }
        }

        // Seed Jellyfin UI state from persisted store ----
        if (jellyfinSettingsStore.isConnected) {
            // The UI is shown as connected straight from the stored values before the session is
            // checked, so the screen does not flicker while restoreSession runs.
            _uiState.update {
                it.copy(
                    jellyfinConnected    = true,
                    jellyfinServerUrl    = jellyfinSettingsStore.serverUrl ?: "",
                    jellyfinDisplayName  = jellyfinSettingsStore.username,
                    jellyfinServerName   = jellyfinSettingsStore.serverName
                )
            }
            // Validate the persisted session in the background
            viewModelScope.launch {
                val valid = jellyfinAuthRepository.restoreSession()
                // The UI is reset only when restore failed and the store itself is no longer
                // connected; if restoreSession returns false but the store still reports a
                // connection, the seeded state is left as is.
                if (!valid && !jellyfinSettingsStore.isConnected) {
                    // Session was expired and cleared — reset UI
                    _uiState.update {
                        it.copy(
                            jellyfinError   = "Session expired. Please reconnect.",
                            jellyfinConnected = false,
                            jellyfinDisplayName = null,
                            jellyfinServerName = null
                        )
                    }
                }
            }
        }

        viewModelScope.launch {
            updateManager.updateState.collect { state ->
                _uiState.update { it.copy(updateState = state) }
            }
        }
        
        // Check for updates on start
        viewModelScope.launch {
            // Runs once per ViewModel creation; its outcome reaches the UI through the updateState
            // collector above, not through this call.
            updateManager.checkForUpdates()
        }

        // 1. Observe the VPN status
        viewModelScope.launch {
            vpnManager.status.collect { status ->
                _uiState.update { it.copy(vpnStatus = status) }
                // Every transition into CONNECTED starts a fresh IP check, so reconnecting or
                // switching servers refreshes vpnTestedIp.
                if (status == VpnStatus.CONNECTED) testVpnConnection()
            }
        }

        // 2. Auto-start VPN if it was enabled in settings and we have configs
        val initialState = _uiState.value
        // Auto-start needs both the persisted enabled flag and at least one server; the index is
        // bounds-checked because the stored index is not validated when written.
        if (initialState.vpnEnabled && initialState.vpnServers.isNotEmpty()) {
            val idx = initialState.selectedVpnServerIndex
            if (idx >= 0 && idx < initialState.vpnServers.size) {
                vpnManager.startVpn(initialState.vpnServers[idx].config)
            }
        }
    }

    /**
     * Same call as the start-up check; results again flow in through updateState.
     */
    fun checkForUpdates() {
        viewModelScope.launch {
            updateManager.checkForUpdates()
        }
    }

    fun installUpdate() {
        val state = _uiState.value.updateState
        // Install only proceeds when the last known state carries update info; in any other state
        // the call does nothing.
        if (state is UpdateManager.UpdateState.UpdateAvailable) {
            viewModelScope.launch {
                updateManager.downloadAndInstall(state.info)
            }
        }
    }

    fun setSubtitleSize(value: Float) {
        prefs.edit().putFloat("subtitleSize", value).apply()
        _uiState.update { it.copy(subtitleSize = value) }
    }

    fun setPreferredSubtitleLanguage(value: String) {
        prefs.edit().putString("preferredSubtitleLanguage", value).apply()
        _uiState.update { it.copy(preferredSubtitleLanguage = value) }
    }

    fun setPreferredAudioLanguage(value: String) {
        prefs.edit().putString("preferredAudioLanguage", value).apply()
        _uiState.update { it.copy(preferredAudioLanguage = value) }
    }

    fun setHardwareDecodingEnabled(value: Boolean) {
        prefs.edit().putBoolean("hardwareDecodingEnabled", value).apply()
        _uiState.update { it.copy(hardwareDecodingEnabled = value) }
    }

    fun setAudioPassthroughEnabled(value: Boolean) {
        prefs.edit().putBoolean("audioPassthroughEnabled", value).apply()
        _uiState.update { it.copy(audioPassthroughEnabled = value) }
    }

    fun setHdrVodEnabled(value: Boolean) {
        prefs.edit().putBoolean("hdrVodEnabled", value).apply()
        _uiState.update { it.copy(hdrVodEnabled = value) }
    }

    /**
     * The EPG offset is owned by AuthManager rather than prefs, so it is written and read there.
     */
    fun setEpgOffset(value: Int) {
        authManager.epgOffset = value
        _uiState.update { it.copy(epgOffset = value) }
    }

    fun setReminderLeadMinutes(value: Int) {
        prefs.edit().putInt("reminderLeadMinutes", value).apply()
        _uiState.update { it.copy(reminderLeadMinutes = value) }
    }

    fun setPlaybackCaching(value: String) {
        prefs.edit().putString("playbackCaching", value).apply()
        _uiState.update { it.copy(playbackCaching = value) }
    }

    fun setTheme(theme: ThemePreset) {
        prefs.edit().putString("theme", theme.name).apply()
        _uiState.update { it.copy(theme = theme) }
    }

    fun setAppLanguage(value: String) {
        prefs.edit().putString("appLanguage", value).apply()
        _uiState.update { it.copy(appLanguage = value) }
    }

    /**
     * The interval string is passed unchanged to VodSyncManager, so the periodic sync is
     * rescheduled whenever the value changes.
     */
    fun setVodRefreshInterval(value: String) {
        prefs.edit().putString("vodRefreshInterval", value).apply()
        _uiState.update { it.copy(vodRefreshInterval = value) }
        VodSyncManager.schedulePeriodicSync(context, value)
    }

    /**
     * forceRebuild and showStatus ask for a full rebuild with visible progress, unlike the
     * periodic schedule.
     */
    fun triggerManualVodSync() {
        VodSyncManager.triggerImmediateSync(context, forceRebuild = true, showStatus = true)
    }

    /**
     * Sync work is cancelled before the session is cleared, and onSuccess runs synchronously
     * afterwards, so navigation happens only after both.
     */
    fun logout(onSuccess: () -> Unit) {
        VodSyncManager.cancelSync(context)
        authManager.clearSession()
        onSuccess()
    }

    // ── Jellyfin ──────────────────────────────────────────────────────────────
    private var jellyfinLoginJob: Job? = null

    /**
     * Each edit clears jellyfinError, so a stale message disappears as soon as the user types.
     */
    fun setJellyfinServerUrl(url: String)       { _uiState.update { it.copy(jellyfinServerUrl  = url,      jellyfinError = null) } }
    fun setJellyfinUsername(username: String)   { _uiState.update { it.copy(jellyfinUsername   = username, jellyfinError = null) } }
    fun setJellyfinPassword(password: String)   { _uiState.update { it.copy(jellyfinPassword   = password, jellyfinError = null) } }

    fun connectJellyfin() {
        // A previous login still in flight is cancelled first; together with ensureActive below,
        // only the latest attempt can change the state.
        jellyfinLoginJob?.cancel()
        // The snapshot s is used for both validation and the login call, so edits made while
        // logging in do not change the credentials sent.
        val s = _uiState.value
        if (s.jellyfinServerUrl.isBlank() || s.jellyfinUsername.isBlank()) {
            _uiState.update { it.copy(jellyfinError = "Server URL and username are required.") }
            return
        }
        jellyfinLoginJob = viewModelScope.launch {
            _uiState.update { it.copy(jellyfinLoading = true, jellyfinError = null) }
            val result = jellyfinAuthRepository.login(
                serverUrl = s.jellyfinServerUrl,
                username  = s.jellyfinUsername,
                password  = s.jellyfinPassword
            )
            // Drops the result if this job was cancelled during login, e.g. by disconnectJellyfin
            // or a newer connectJellyfin call, so an old success cannot mark the UI connected.
            ensureActive()
            _uiState.update {
                // On failure the entered URL, username and password are kept so the user can
                // correct and retry.
                if (result.success) it.copy(
                    jellyfinLoading   = false,
                    jellyfinConnected   = true,
                    jellyfinPassword    = "",  // don't keep the password in UI state
                    jellyfinDisplayName = result.displayName,
                    jellyfinServerName  = result.serverName,
                    jellyfinError       = null
                ) else it.copy(
                    jellyfinLoading = false,
                    jellyfinError     = result.errorMessage
                )
            }
        }
    }

    /**
     * Cancelling the login job before logout keeps a pending login from reconnecting the UI after
     * the fields are cleared.
     */
    fun disconnectJellyfin() {
        jellyfinLoginJob?.cancel()
        jellyfinAuthRepository.logout()
        _uiState.update {
            it.copy(
                jellyfinConnected   = false,
                jellyfinLoading     = false,
                jellyfinServerUrl   = "",
                jellyfinUsername    = "",
                jellyfinPassword    = "",
                jellyfinDisplayName = null,
                jellyfinServerName  = null,
                jellyfinError       = null
            )
        }
    }


    /* VPN Logic */
    fun setVpnCode(value: String) {
        // Bumping the generation invalidates any running fetch even if cancellation lands late,
        // because the fetch compares its captured generation before saving.
        vpnFetchGeneration++
        vpnFetchJob?.cancel()
        vpnPrefs.edit().putString("vpnCode", value).apply()
        _uiState.update {
            it.copy(
                vpnCode = value,
                vpnError = null,
                vpnLoading = false
            )
        }
    }

    /**
     * The index is persisted and published even when out of range; the tunnel is only restarted
     * when VPN is enabled and the index points at a real server.
     */
    fun selectVpnServer(index: Int) {
        vpnPrefs.edit().putInt("selectedVpnServerIndex", index).apply()
        _uiState.update { it.copy(selectedVpnServerIndex = index) }

        // If VPN is active/enabled, switching servers should restart the tunnel
        val state = _uiState.value
        if (state.vpnEnabled && state.vpnServers.isNotEmpty() && index >= 0 && index < state.vpnServers.size) {
            vpnManager.startVpn(state.vpnServers[index].config)
        }
    }

    fun setLivePreviewsEnabled(value: Boolean) {
        prefs.edit().putBoolean("livePreviewsEnabled", value).apply()
        _uiState.update { it.copy(livePreviewsEnabled = value) }
    }

    fun onVpnPermissionError() {
        _uiState.update {
            it.copy(
                vpnError = "Could not open VPN permission screen. Please try again."
            )
        }
    }

    /**
     * The flag is persisted first, so an auto-start on the next launch matches this choice even if
     * startVpn is skipped for lack of servers.
     */
    fun toggleVpn(enabled: Boolean) {
        vpnPrefs.edit().putBoolean("vpnEnabled", enabled).apply()
        _uiState.update { it.copy(vpnEnabled = enabled) }

        val state = _uiState.value
        if (enabled) {
            if (state.vpnServers.isNotEmpty()) {
                val idx = state.selectedVpnServerIndex
                if (idx >= 0 && idx < state.vpnServers.size) {
                    vpnManager.startVpn(state.vpnServers[idx].config)
                }
            }
        } else {
            vpnManager.stopVpn()
        }
    }

    /**
     * The tunnel is stopped before the configs are removed, and the generation bump plus cancel
     * ensure a running fetch cannot repopulate the cleared list.
     */
    fun clearVpnConfig() {
        vpnFetchGeneration++
        vpnFetchJob?.cancel()
        vpnManager.stopVpn()
        vpnPrefs.edit()
            .remove("vpnCode")
            .remove("vpnServersJson")
            .remove("selectedVpnServerIndex")
            .remove("vpnEnabled")
            .apply()

        _uiState.update {
            it.copy(
                vpnCode = "",
                vpnServers = emptyList(),
                selectedVpnServerIndex = 0,
                vpnEnabled = false,
                vpnError = null,
                vpnLoading = false
            )
        }
    }

    private var vpnFetchJob: Job? = null
    /**
     * Incremented by setVpnCode, clearVpnConfig and each fetch; a fetch saves or reports only
     * while its captured value is still current, e.g. a fetch started at 3 is ignored once an edit
     * moves it to 4.
     */
    private var vpnFetchGeneration: Long = 0

    fun fetchAndDecryptVpn() {
        vpnFetchJob?.cancel()
        vpnFetchGeneration++
        val generation = vpnFetchGeneration
        val code = _uiState.value.vpnCode
        // A malformed code is rejected before any network work, and the parser's own message is
        // shown as the error.
        val enrollment = try {
            VpnEnrollment.parse(code)
        } catch (e: IllegalArgumentException) {
            _uiState.update { it.copy(vpnError = e.message, vpnLoading = false) }
            return
        }

        _uiState.update {
            it.copy(
                vpnLoading = true,
                vpnError = null
            )
        }

        vpnFetchJob = viewModelScope.launch {
            try {
                val encrypted = withContext(Dispatchers.IO) {
                    // Redirects are not followed and the whole call is limited to 20 seconds, so a
                    // slow host cannot keep vpnLoading set indefinitely.
                    val client = OkHttpClient.Builder()
                        .followRedirects(false)
                        .callTimeout(20, TimeUnit.SECONDS)
                        .build()

                    val request = Request.Builder()
                        .url("https://config-host.example/vpn/${enrollment.id}.enc")
                        .build()
                    // The download is capped at 256 * 1024 = 262144 bytes by the limit passed to
                    // downloadBytes.
                    client.downloadBytes(request, maxBytes = 256 * 1024)
                }

                val servers = withContext(Dispatchers.Default) {
                    // Decryption runs on the Default dispatcher because it is CPU work, keeping it
                    // off both the main thread and the IO pool.
                    VpnDecryptor.decrypt(encrypted, enrollment.secret)
                }
                coroutineContext.ensureActive()

                // Both checks are needed: the generation catches a newer fetch or clear, and the
                // code comparison catches a changed passcode, so a stale bundle is never saved.
                if (generation != vpnFetchGeneration || code != _uiState.value.vpnCode) return@launch
                // A valid bundle holds between 1 and 32 servers
                require(servers.isNotEmpty() && servers.size <= 32) { "Invalid server bundle" }
                val json = JSONArray()
                servers.forEach { json.put(JSONObject().put("name", it.name).put("config", it.config)) }
                // The selection is reset to 0 in prefs and in state together, because the old
                // index may not exist in the new list.
                vpnPrefs.edit()
                    .putString("vpnServersJson", json.toString())
                    .putInt("selectedVpnServerIndex", 0)
                    .apply()
                _uiState.update {
                    it.copy(
                        vpnLoading = false,
                        vpnError = null,
                        vpnServers = servers,
                        selectedVpnServerIndex = 0
                    )
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so it is not reported as a load failure by the catch
                // below.
                throw e
            } catch (e: Exception) {
                // Only the current fetch may report failure; a stale one must not clear
                // vpnLoading set by a newer fetch.
                if (generation == vpnFetchGeneration) {
                    _uiState.update {
                        it.copy(
                            vpnLoading = false,
                            vpnError = "Could not load VPN servers. Check the passcode and connection."
                        )
                    }
                }
            }
        }
    }

    /**
     * The flags are reset on the caller's thread before the request starts, so the UI shows
     * testing at once and no old IP stays visible.
     */
    fun testVpnConnection() {
        _uiState.update { it.copy(vpnTestLoading = true, vpnTestedIp = null, vpnTestError = null) }
        viewModelScope.launch(Dispatchers.IO) {
            var ip: String? = null
            var error: String? = null
            // Try ipify
            try {
                // The first lookup expects JSON with an "ip" field; any other status code is
                // recorded as e.g. "HTTP 503".
                val url = URL("https://api.ipify.org?format=json")
                val conn = url.openConnection() as HttpURLConnection
                conn.connectTimeout = 4000
                conn.readTimeout = 4000
                conn.requestMethod = "GET"
                if (conn.responseCode == 200) {
                    val jsonStr = conn.inputStream.bufferedReader().use { it.readText() }
                    ip = JSONObject(jsonStr).getString("ip")
                } else { error = "HTTP ${conn.responseCode}" }
                conn.disconnect()
            } catch (e: Exception) {
                e.printStackTrace()
                error = e.localizedMessage ?: "Connection Timeout"
            }
            // Fallback
            if (ip == null) {
                try {
                    val fallbackUrl = URL("https://icanhazip.com")
                    val fallbackConnection = fallbackUrl.openConnection() as HttpURLConnection
                    fallbackConnection.connectTimeout = 4000
                    fallbackConnection.readTimeout = 4000
                    fallbackConnection.requestMethod = "GET"
                    if (fallbackConnection.responseCode == 200) {
                        val res = fallbackConnection.inputStream.bufferedReader().use { it.readText() }.trim()
                        if (res.isNotEmpty()) { ip = res; error = null }
                    }
                    fallbackConnection.disconnect()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // When both lookups fail, the first error is kept, so the message describes
                    // the primary lookup.
                    if (error == null) error = e.localizedMessage ?: "Fallback Connection Timeout"
                }
            }
            // vpnTestError is null whenever an IP was found; otherwise the recorded error is shown,
            // or "Failed to get IP" if none was recorded.
            _uiState.update {
                it.copy(
                    vpnTestLoading = false,
                    vpnTestedIp = ip,
                    vpnTestError = if (ip == null) error ?: "Failed to get IP" else null
                )
            }
        }
    }
}
