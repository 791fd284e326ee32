/*
 * Moves focus to the element attached to the retryFocus requester.
 */
package com.crystal.player.ui

import androidx.compose.ui.focus.FocusRequester

internal fun requestRetryFocus(retryFocus: FocusRequester) {
    retryFocus.requestFocus()
}
