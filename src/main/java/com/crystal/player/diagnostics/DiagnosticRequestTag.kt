/*
 * Attached to a request so the listener factory instruments that call.
 */
package com.crystal.player.diagnostics

data class DiagnosticRequestTag(
    val action: DiagnosticAction,
    val direct: Boolean
)
