/*
 * Checks that DiagnosticStore keeps a bounded ring of segments on disk, drops the oldest once the
 * ring is full, and lists a recorded crash after the regular events. events() returns a JSON array
 * whose objects carry each metric under its enum name and the kind of entry under "event".
 */
package com.crystal.player.diagnostics

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DiagnosticStoreTest {
    private val dir = File(ApplicationProvider.getApplicationContext<Context>().noBackupFilesDir, "diagnostics")

    @Test
    fun ringDropsOldestSegmentAndCrashComesLast() {
        // Each line is about 60 bytes, so a 100-byte segment holds one line and the ring of two
        // keeps only the two newest events.
        val store = DiagnosticStore(dir, segmentBytes = 100, segments = 2)
        // The three records carry 1, 2 and 3 for the same metric. Only the ones with 2 and 3 must
        // survive.
        store.record(DiagnosticEvent.values()[0], metrics = mapOf(DiagnosticMetric.values()[0] to 1L))
        store.record(DiagnosticEvent.values()[0], metrics = mapOf(DiagnosticMetric.values()[0] to 2L))
        store.record(DiagnosticEvent.values()[0], metrics = mapOf(DiagnosticMetric.values()[0] to 3L))
        // The crash must appear as the third and last entry, named JAVA_CRASH, after the two kept
        // events.
        store.crash(IllegalStateException("boom"))

        val events = store.events()
        val metric = DiagnosticMetric.values()[0].name
        assertEquals(3, events.length())
        assertEquals(listOf(2L, 3L), (0..1).map { events.getJSONObject(it).getLong(metric) })
        assertEquals("JAVA_CRASH", events.getJSONObject(2).getString("event"))
    }
}
