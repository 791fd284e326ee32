/*
 * Holds the eight colors a preset supplies; CinemaTheme maps each one onto a Material dark color
 * scheme slot.
 */
package com.crystal.player.ui.theme

import androidx.compose.ui.graphics.Color

data class ThemeColors(
    val primary: Color,
    val background: Color,
    val surface: Color,
    val surfaceVariant: Color,
    val onSurface: Color,
    val onSurfaceVariant: Color,
    val tertiary: Color,
    val primaryContainer: Color
)
