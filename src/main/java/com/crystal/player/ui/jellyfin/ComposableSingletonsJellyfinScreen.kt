/*
 * Holds two fixed pieces of Compose UI as lambda values: an uppercase, bold, letter-spaced section
 * label and an icon-plus-text row for a resume button. Each lambda declares the scope it must be
 * invoked in, LazyItemScope for the label and RowScope for the button content (such as a Material3
 * Button's content slot).
 */
package com.crystal.player.ui.jellyfin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * As an object, it is initialized once on first access, so every caller receives the same lambda
 * instances, and colors come from MaterialTheme only at composition time.
 */
internal object ComposableSingletonsJellyfinScreen {
    // Section header above the library list
    internal val librariesHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            "LIBRARIES",
            modifier = Modifier.padding(
                horizontal = 10.dp,
                vertical = 8.dp
            ),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 2.sp
        )
    }

    // Content of the resume button
    internal val resumeButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Default.PlayArrow,
            contentDescription = null,
            tint = Color.White
        )
        Spacer(Modifier.width(8.dp))
        Text(
            "Resume",
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
    }
}
