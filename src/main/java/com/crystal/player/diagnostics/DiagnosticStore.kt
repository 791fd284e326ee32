/*
 * Stores diagnostic events as JSON lines in a fixed ring of segment files, plus a single crash
 * record. record appends to events.0 and rotates the ring when a line would overflow it. events
 * reads every segment back oldest first and adds the crash record last. expire prunes the
 * directory by file age. One lock serialises rotation, reading and expiry, while crash writes
 * without it.
 */
package com.crystal.player.diagnostics

import java.io.File
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

import org.json.JSONArray
import org.json.JSONObject

/** Small rotating segment files of diagnostic breadcrumbs, expired after thirty days. */
class DiagnosticStore(
    private val directory: File,
    private val segmentBytes: Long = 128L * 1_024,
    private val segments: Int = 4,
) {
    init {
        directory.mkdirs()
    }

    private val lock = ReentrantLock()

    private fun segment(index: Int) = File(directory, "events.$index.jsonl")
    val crashFile = File(directory, "crash.json")
    val pendingFile = File(directory, "pending.json")

    fun record(
        event: DiagnosticEvent,
        action: DiagnosticAction? = null,
        stage: DiagnosticStage? = null,
        metrics: Map<DiagnosticMetric, Long> = emptyMap(),
        frames: List<String> = emptyList(),
    ) {
        // Any JSON or I/O failure is swallowed, so recording never throws into the caller.
        runCatching {
            val record = JSONObject()
                .put("at", System.currentTimeMillis())
                .put("event", event.name)
            action?.let { record.put("action", it.name) }
            stage?.let { record.put("stage", it.name) }
            metrics.forEach { (key, value) -> record.put(key.name, value) }
            if (frames.isNotEmpty()) record.put("frames", JSONArray(frames.take(100)))
            val line = record.toString() + "\n"
            // Oversized events are dropped rather than truncated.
            if (line.toByteArray().size > 24_576) return@runCatching
            lock.withLock {
                // Rotate: drop the oldest segment and shift the rest up by one.
                if (segment(0).length() + line.toByteArray().size > segmentBytes) {
                    segment(segments - 1).delete()
                    // Renaming from the highest index downward means no rename lands on a file
                    // that has not moved yet.
                    for (index in segments - 2 downTo 0) segment(index).renameTo(segment(index + 1))
                }
                segment(0).appendText(line)
            }
        }
    }

    fun crash(error: Throwable) {
        runCatching {
            crashFile.writeText(
                JSONObject()
                    .put("at", System.currentTimeMillis())
                    .put("event", "JAVA_CRASH")
                    .put("frames", JSONArray(DiagnosticPrivacy.frames(error)))
                    .toString(),
            )
        }
    }

    fun events(): JSONArray = lock.withLock {
        val out = ArrayDeque<JSONObject>()
        for (index in segments - 1 downTo 0) {
            val file = segment(index)
            // Segments larger than the rotation limit plus one maximum-sized line are skipped
            // unread.
            if (file.length() > segmentBytes + 24_576) continue
            runCatching {
                file.useLines { lines ->
                    lines.forEach { line ->
                        if (line.length <= 24_576) {
                            runCatching { JSONObject(line) }.getOrNull()?.let {
                                out.addLast(it)
                                // Segments are read oldest to newest, so trimming from the front
                                // keeps the 600 most recent events.
                                while (out.size > 600) out.removeFirst()
                            }
                        }
                    }
                }
            }
        }
        JSONArray(out.toList()).also { array ->
            val crashLength = crashFile.length()
            // An empty or oversized crash file is ignored, and a readable one is appended after
            // all events.
            if (crashLength in 1L..24_576L) {
                runCatching { array.put(JSONObject(crashFile.readText())) }
            }
        }
    }

    /**
     * Deletes every plain file in the directory whose last modification is more than RETENTION_MS
     * before now, including the segments and the crash file.
     */
    fun expire(now: Long = System.currentTimeMillis()) = lock.withLock {
        directory.listFiles().orEmpty().filter { it.isFile && now - it.lastModified() > RETENTION_MS }
            .forEach(File::delete)
    }

    companion object {
        const val RETENTION_MS = 30L * 24 * 60 * 60 * 1_000
    }
}
