/*
 * Labels which kind of account or catalog request a diagnostic record belongs to.
 */
package com.crystal.player.diagnostics

enum class DiagnosticAction {
    ACCOUNT, LIVE, EPG, VOD_CATEGORIES, SERIES_CATEGORIES, MOVIES, SERIES,
    SERIES_DETAIL, OTHER
}
