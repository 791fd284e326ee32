/*
 * Keys for the numeric values attached to each diagnostic record.
 */
package com.crystal.player.diagnostics

enum class DiagnosticMetric {
    ELAPSED_MS, BYTES, HTTP_STATUS, COUNT, PAGE, HEAP_USED, HEAP_MAX,
    AVAILABLE_MEMORY, VPN, WIFI, ETHERNET, VALIDATED, DIRECT, REASON,
    ATTEMPT, REQUEST_ID
}
