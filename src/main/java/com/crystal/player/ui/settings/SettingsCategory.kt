/*
 * Fixed set of settings sections; the declaration order is the enum's ordinal order.
 */
package com.crystal.player.ui.settings

enum class SettingsCategory {
    THEME, SUBTITLES, PLAYBACK, EPG, VPN, STATUS, JELLYFIN, UPDATE, LANGUAGE
}
