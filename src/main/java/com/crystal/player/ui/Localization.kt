/*
 * Chooses English or Polish text from the language string supplied through LocalLanguage.
 */
package com.crystal.player.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf

val LocalLanguage = staticCompositionLocalOf { "English" }

@Composable
fun t(english: String, polish: String): String =
    if (LocalLanguage.current == "Polish") polish else english
