/*
 * Holds, as one immutable value, everything the settings UI shows: account details, playback and
 * subtitle preferences, update progress, theme and language, a Jellyfin login with its connection
 * result, and the VPN code, server list, connection status and test result.
 */
package com.crystal.player.ui.settings

import com.crystal.player.data.UpdateManager
import com.crystal.player.ui.theme.ThemePreset
import com.crystal.player.vpn.DecryptedVpnServer
import com.crystal.player.vpn.VpnStatus

/**
 * Every field has a default, so a bare instance is valid before anything loads, and as a data
 * class it changes through copy() returning a new value. selectedVpnServerIndex defaults to 0
 * while vpnServers starts empty, so that index names no server until the list is filled.
 */
data class SettingsUiState(
    val username: String = "",
    val serverUrl: String = "",
    val accountName: String? = null,
    val expiryDate: String? = null,
    val isBlocked: Boolean = false,
    val subtitleSize: Float = 1.0f,
    val preferredSubtitleLanguage: String = "English",
    val preferredAudioLanguage: String = "Original",
    val hardwareDecodingEnabled: Boolean = true,
    val audioPassthroughEnabled: Boolean = true,
    val hdrVodEnabled: Boolean = true,
    val epgOffset: Int = 0,
    val reminderLeadMinutes: Int = 1,
    val updateState: UpdateManager.UpdateState = UpdateManager.UpdateState.Idle,
    val appVersion: String = "",
    val jellyfinServerUrl: String = "",
    val jellyfinUsername: String = "",
    val jellyfinPassword: String = "",
    val jellyfinConnected: Boolean = false,
    val jellyfinDisplayName: String? = null,
    val jellyfinServerName: String? = null,
    val jellyfinError: String? = null,
    val jellyfinLoading: Boolean = false,
    val playbackCaching: String = "Normal",
    val livePreviewsEnabled: Boolean = true,
    val theme: ThemePreset = ThemePreset.CRYSTAL_BLUE,
    val appLanguage: String = "English",
    val vodRefreshInterval: String = "24",
    val vpnCode: String = "",
    val vpnServers: List<DecryptedVpnServer> = emptyList(),
    val selectedVpnServerIndex: Int = 0,
    val vpnEnabled: Boolean = false,
    val vpnStatus: VpnStatus = VpnStatus.DISCONNECTED,
    val vpnError: String? = null,
    val vpnLoading: Boolean = false,
    val vpnTestLoading: Boolean = false,
    val vpnTestedIp: String? = null,
    val vpnTestError: String? = null
)
