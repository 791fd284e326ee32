/*
 * Names every kind of diagnostic record, covering app start and crashes, network call phases,
 * parsing, queueing, sync progress, background work and UI waits.
 */
package com.crystal.player.diagnostics

enum class DiagnosticEvent {
    START, NORMAL_START, RECOVERY, JAVA_CRASH, MAIN_STALL, NETWORK_CHANGE,
    REQUEST_START, DNS_START, DNS_END, CONNECT_START, CONNECT_END,
    TLS_START, TLS_END, RESPONSE, REQUEST_END, REQUEST_FAILED, DOWNLOAD_END,
    PARSE_START, PARSE_END, QUEUE_WAIT, QUEUE_ENTER, SYNC_START, SYNC_STAGE,
    SYNC_END, SYNC_FAILED, SYNC_TIMEOUT, SYNC_CANCELLED, WORK_STARTED,
    WORK_FINISHED, WORK_FAILED, UI_WAIT_TIMEOUT
}
