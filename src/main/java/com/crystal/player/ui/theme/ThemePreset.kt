/*
 * Lists the selectable color presets with readable names and maps each preset to a fixed
 * ThemeColors palette. CinemaTheme calls getColors to turn the chosen preset into its color
 * scheme.
 */
package com.crystal.player.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * displayName is the human-readable label for the preset. Adding a constant also needs a matching
 * branch in getColors, because that when has no else branch.
 */
enum class ThemePreset(val displayName: String) {
    CRYSTAL_BLUE("Crystal Blue"),
    MIDNIGHT_VOID("Midnight Void"),
    EMERALD_NIGHT("Emerald Night"),
    RUBY_DARK("Ruby Dark")
}

/**
 * The when covers every enum constant, so each preset always gets exactly one palette, built anew
 * on every call.
 */
fun ThemePreset.getColors(): ThemeColors {
    return when (this) {
        ThemePreset.CRYSTAL_BLUE -> ThemeColors(
            primary = Color(0xFF00A3FF),
            background = Color(0xFF0B0E14),
            surface = Color(0xFF12171F),
            surfaceVariant = Color(0xFF202936),
            onSurface = Color.White,
            onSurfaceVariant = Color(0xFFA0B3CC),
            tertiary = Color(0xFF00F0FF),
            primaryContainer = Color(0xFF003E6B)
        )
        ThemePreset.MIDNIGHT_VOID -> ThemeColors(
            primary = Color(0xFF1E88E5),
            background = Color(0xFF000000),
            surface = Color(0xFF121212),
            surfaceVariant = Color(0xFF1E1E1E),
            onSurface = Color.White,
            onSurfaceVariant = Color(0xFF90A4AE),
            tertiary = Color(0xFF03DAC6),
            primaryContainer = Color(0xFF0D47A1)
        )
        ThemePreset.EMERALD_NIGHT -> ThemeColors(
            primary = Color(0xFF2E7D32),
            background = Color(0xFF080D0B),
            surface = Color(0xFF0D1310),
            surfaceVariant = Color(0xFF16201B),
            onSurface = Color.White,
            onSurfaceVariant = Color(0xFF81C784),
            tertiary = Color(0xFF4DB6AC),
            primaryContainer = Color(0xFF1B5E20)
        )
        // Every preset sets onSurface to white and pairs a darker primaryContainer with its
        // brighter primary.
        ThemePreset.RUBY_DARK -> ThemeColors(
            primary = Color(0xFFFF3B30),
            background = Color(0xFF0D0808),
            surface = Color(0xFF130D0D),
            surfaceVariant = Color(0xFF201616),
            onSurface = Color.White,
            onSurfaceVariant = Color(0xFFFFCDD2),
            tertiary = Color(0xFFE57373),
            primaryContainer = Color(0xFF3D0000)
        )
    }
}
