/*
 * Holds two composable lambdas for the live TV screen: a white, padded message telling the user a
 * preview is unavailable, and a small, bold, centred header for a lazy list of categories. Each
 * lambda is a property of a nested object, so it is built once and every caller reuses the same
 * instance.
 */
package com.crystal.player.ui.tv

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.crystal.player.ui.t

internal object ComposableSingletons {
    /**
     * The lambdas are grouped by the screen that uses them, and these vals are initialised once,
     * when the object is first accessed.
     */
    object LiveTvScreenKt {
        val previewUnavailable: @Composable () -> Unit = {
            Text(
                t("Preview unavailable. Select the channel to retry.", "Podgląd niedostępny. Wybierz kanał, aby ponowić próbę."),
                modifier = Modifier.padding(16.dp),
                color = Color.White
            )
        }
        /**
         * The LazyItemScope receiver lets this lambda be passed as a lazy list item's content. Its
         * colour is read from MaterialTheme during composition, so it follows the current theme.
         */
        val categoriesHeader: @Composable (LazyItemScope.() -> Unit) = {
            Text(
                t("CATEGORIES", "KATEGORIE"),
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.6.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}
