/*
 * Named steps of a loading job, from queued through categories, content and database to complete.
 */
package com.crystal.player.diagnostics

enum class DiagnosticStage {
    QUEUED, CATEGORIES, MOVIES, SERIES, DATABASE, COMPLETE
}
