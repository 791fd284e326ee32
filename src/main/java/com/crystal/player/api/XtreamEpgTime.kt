/*
 * Converts programme start and end times into a checked epoch-second Range. Explicit-offset text
 * wins first, then the raw epochs. Local wall-clock text read in a server zone is the fallback.
 * validatedServerZone supplies that zone, and keeps it only if its wall clock agrees with the
 * server's own report.
 */
package com.crystal.player.api

import java.time.DateTimeException
import java.time.Duration
import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import kotlin.math.absoluteValue

internal object XtreamEpgTime {
    data class Range(val start: Long, val end: Long)

    /**
     * Returns null for a missing or unparseable zone id, and trusts the id unchecked when there is
     * no parseable wall text or positive epoch. For example, an epoch shown as 10:00:00 in the
     * zone passes against wall text 10:01:30 (90 s apart) but fails against 10:03:00.
     */
    fun validatedServerZone(zone: String?, serverEpoch: Long, serverWall: String?): ZoneId? {
        val candidate = zone?.let {
            try {
                ZoneId.of(it)
            } catch (e: DateTimeException) {
                null
            }
        } ?: return null
        val wall = local(serverWall) ?: return candidate
        if (serverEpoch <= 0L) return candidate
        val actualWall = Instant.ofEpochSecond(serverEpoch)
            .atZone(candidate)
            .toLocalDateTime()
        return candidate.takeIf {
            Duration.between(actualWall, wall).seconds.absoluteValue <= 120L
        }
    }

    fun normalize(
        rawStart: Long,
        rawEnd: Long,
        startText: String?,
        endText: String?,
        sourceZone: ZoneId?,
    ): Range? {
        // When both texts carry an offset, their result is returned even if normalizeValid rejects
        // it, so no fallback is tried.
        explicit(startText)?.let { start ->
            explicit(endText)?.let { return normalizeValid(start, it) }
        }
        val start = local(startText)
        val end = local(endText)
        val numeric = normalizeValid(rawStart, rawEnd)
        if (sourceZone == null || start == null || end == null) return numeric
        // Raw epochs that equal the wall-clock text read as UTC carry no real zone information.
        val naiveEpochFields = rawStart == start.toEpochSecond(ZoneOffset.UTC) &&
            rawEnd == end.toEpochSecond(ZoneOffset.UTC)
        // Valid raw epochs that differ from the UTC reading of the text are taken as real instants
        // and kept.
        if (numeric != null && !naiveEpochFields) return numeric
        val correctedStart = resolve(sourceZone, start, rawStart)
        val correctedEnd = resolve(sourceZone, end, rawEnd)
        return normalizeValid(correctedStart, correctedEnd)
    }

    /**
     * Keeps the raw epoch when it matches any offset valid at that wall time, as in an overlap.
     * Otherwise it converts only when exactly one offset applies, so an unmatched overlap or a gap
     * gives null.
     */
    private fun resolve(zone: ZoneId, time: LocalDateTime, raw: Long): Long? {
        val offsets = zone.rules.getValidOffsets(time)
        return offsets.firstOrNull { time.toEpochSecond(it) == raw }?.let { raw }
            ?: offsets.singleOrNull()?.let(time::toEpochSecond)
    }

    /**
     * Rejects missing values, non-positive starts, and zero-length or reversed ranges.
     */
    private fun normalizeValid(start: Long?, end: Long?): Range? =
        if (start == null || end == null || start <= 0L || end <= start) null else Range(start, end)

    private fun explicit(value: String?): Long? =
        value?.let {
            try {
                // A space date-time separator is swapped for 'T' so the ISO parser accepts it.
                OffsetDateTime.parse(it.trim().replace(' ', 'T')).toEpochSecond()
            } catch (e: DateTimeException) {
                null
            }
        }

    private fun local(value: String?): LocalDateTime? =
        value?.let {
            try {
                LocalDateTime.parse(it.trim().replace(' ', 'T'))
            } catch (e: DateTimeException) {
                null
            }
        }
}
