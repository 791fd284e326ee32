/*
 * Takes no arguments, returns Unit and does no work when called.
 */
package com.crystal.player.ui

internal fun errorOverlayNoop() {
    // Effetto vuoto di ErrorOverlay.
}
