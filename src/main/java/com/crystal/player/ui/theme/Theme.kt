/*
 * Wraps content in a MaterialTheme built from the chosen preset. The preset's colors fill a dark
 * color scheme, and fixed rounded shapes and default typography complete the theme.
 */
package com.crystal.player.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun CinemaTheme(
    themePreset: ThemePreset = ThemePreset.CRYSTAL_BLUE,
    content: @Composable () -> Unit
) {
    val colors = themePreset.getColors()

    // onPrimary is always black and onBackground reuses onSurface, so text on primary and on
    // background never changes color per preset.
    val darkColorScheme = darkColorScheme(
        primary = colors.primary,
        onPrimary = Color.Black,
        primaryContainer = colors.primaryContainer,
        tertiary = colors.tertiary,
        background = colors.background,
        onBackground = colors.onSurface,
        surface = colors.surface,
        onSurface = colors.onSurface,
        surfaceVariant = colors.surfaceVariant,
        onSurfaceVariant = colors.onSurfaceVariant
    )

    // Corner radii grow from 4dp to 24dp across the four shape sizes and do not depend on the
    // preset.
    val tvShapes = Shapes(
        small = androidx.compose.foundation.shape.RoundedCornerShape(4.dp),
        medium = androidx.compose.foundation.shape.RoundedCornerShape(8.dp),
        large = androidx.compose.foundation.shape.RoundedCornerShape(16.dp),
        extraLarge = androidx.compose.foundation.shape.RoundedCornerShape(24.dp)
    )

    MaterialTheme(
        colorScheme = darkColorScheme,
        typography = Typography(),
        shapes = tvShapes,
        content = content
    )
}
