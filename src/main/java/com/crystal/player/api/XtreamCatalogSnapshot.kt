/*
 * Streams a JSON array of catalogue objects into two temporary files and serves pages and name
 * searches from them. create checks that each array element is one JSON object, then appends it to
 * the data file as a 4-byte size followed by its bytes, and writes that row's starting offset as a
 * long to the index file. page seeks through the index for an unfiltered page but scans every row
 * in order when filtering by category, and search always scans. close deletes both files, and any
 * later page or search call then throws.
 */
package com.crystal.player.api

import com.squareup.moshi.JsonReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import okio.Buffer
import okio.BufferedSource
import okio.ByteString.Companion.encodeUtf8
import okio.buffer
import okio.sink
import org.json.JSONObject
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

/**
 * Catalogue rows stored on disk: the data file holds length-prefixed JSON rows,
 * the index file holds the 8-byte offset of each row in the data file.
 */
internal class XtreamCatalogSnapshot private constructor(
    private val dataFile: File,
    private val indexFile: File,
    val count: Int
) : Closeable {
    /**
     * Set only by close and read only when page or search starts.
     */
    private var closed = false

    suspend fun page(number: Int, pageSize: Int, category: String = "*"): Pair<List<JSONObject>, Int> = withContext(Dispatchers.IO) {
        checkOpen()
        require(pageSize in 1 until 501)
        // Pages are 1-based and anything below 1 counts as page 1; with number 3 and pageSize 50
        // this gives (3 - 1) * 50 = 100, so rows 100 to 149, computed as Long so the product
        // cannot overflow Int.
        val offset = (number.coerceAtLeast(1) - 1L) * pageSize
        val rows = ArrayList<JSONObject>()
        var pageBytes = 0L
        var total = count
        RandomAccessFile(dataFile, "r").use { data ->
            if (category == "*") {
                RandomAccessFile(indexFile, "r").use { index ->
                    if (offset < count) {
                        // Each index entry is one 8-byte long, so row 100's offset is read from
                        // byte 800.
                        index.seek(offset * 8L)
                        // With count 120 and offset 100 only 20 rows remain, so the last page is
                        // short.
                        repeat(minOf(pageSize.toLong(), count - offset).toInt()) {
                            currentCoroutineContext().ensureActive()
                            data.seek(index.readLong())
                            val bytes = readRow(data)
                            pageBytes += bytes.size
                            checkPageBytes(pageBytes)
                            rows.add(JSONObject(String(bytes)))
                        }
                    }
                }
            } else {
                // Here total counts matching rows, not count, and rows are read in sequence
                // because each readRow leaves the file pointer at the next row.
                total = 0
                repeat(count) {
                    currentCoroutineContext().ensureActive()
                    val bytes = readRow(data)
                    val row = JSONObject(String(bytes))
                    if (row.optString("category_id") == category) {
                        // A match is kept only once earlier matches reach offset and until
                        // pageSize rows are held, but the scan still runs to the end so total
                        // covers every match.
                        if (total >= offset && rows.size < pageSize) {
                            pageBytes += bytes.size
                            checkPageBytes(pageBytes)
                            rows.add(row)
                        }
                        total++
                    }
                }
            }
        }
        rows to total
    }

    suspend fun search(query: String): List<JSONObject> = withContext(Dispatchers.IO) {
        checkOpen()
        val rows = ArrayList<JSONObject>()
        var pageBytes = 0L
        RandomAccessFile(dataFile, "r").use { data ->
            repeat(count) {
                currentCoroutineContext().ensureActive()
                val bytes = readRow(data)
                val row = JSONObject(String(bytes))
                if (row.optString("name").contains(query, ignoreCase = true)) {
                    pageBytes += bytes.size
                    checkPageBytes(pageBytes)
                    // The limit is checked before adding, so the 1001st match throws instead of
                    // returning a truncated list.
                    if (rows.size >= MAX_SEARCH_RESULTS) throw IOException("Too many remote search results; search the downloaded library")
                    rows.add(row)
                }
            }
        }
        rows
    }

    private fun checkOpen() {
        if (closed) throw IOException("Catalogue snapshot is closed")
    }

    override fun close() {
        closed = true
        dataFile.delete()
        indexFile.delete()
    }

    companion object {
        /**
         * At most 1 MiB per row and 8 MiB of row bytes per page or search.
         */
        const val MAX_ROW_BYTES = 1 shl 20
        private const val MAX_PAGE_BYTES = 8L shl 20
        private const val MAX_SEARCH_RESULTS = 1000
        private val BOM = "\uFEFF".encodeUtf8()

        suspend fun create(source: BufferedSource, directory: File): XtreamCatalogSnapshot {
            currentCoroutineContext().ensureActive()
            if (!directory.isDirectory && !directory.mkdirs()) throw IOException("Catalogue cache unavailable")
            val dataFile = File.createTempFile("xtream-catalog-", ".data", directory)
            // Held outside the try so the finally block can delete the index file if anything
            // after its creation fails.
            var indexFile: File? = null
            var completed = false
            return try {
                val createdIndex = File.createTempFile("xtream-catalog-", ".index", directory).also { indexFile = it }
                val rowCount = dataFile.sink().buffer().use { data ->
                    createdIndex.sink().buffer().use { index ->
                        skipWhitespace(source)
                        // The byte order mark is recognised only after leading whitespace, at the
                        // current front of the source.
                        if (source.rangeEquals(0, BOM)) source.skip(BOM.size.toLong())
                        var offset = 0L
                        var count = 0
                        JsonReader.of(source).use { json ->
                            when (json.peek()) {
                                JsonReader.Token.BEGIN_ARRAY -> {
                                    json.beginArray()
                                    while (json.hasNext()) {
                                        currentCoroutineContext().ensureActive()
                                        if (json.peek() != JsonReader.Token.BEGIN_OBJECT) throw IOException("Invalid Xtream catalogue row")
                                        val bytes = json.nextSource().use { rowSource ->
                                            if (rowSource.request(MAX_ROW_BYTES + 1L)) throw IOException("Catalogue row too large")
                                            rowSource.readByteArray()
                                        }
                                        // Re-reading the copied bytes requires exactly one value
                                        // with nothing after it.
                                        JsonReader.of(Buffer().write(bytes)).use { element ->
                                            element.skipValue()
                                            if (element.peek() != JsonReader.Token.END_DOCUMENT) throw IOException("Invalid Xtream catalogue row")
                                        }
                                        // The parsed object is discarded, so a row that org.json
                                        // rejects throws here and aborts creation.
                                        JSONObject(String(bytes))
                                        index.writeLong(offset)
                                        data.writeInt(bytes.size)
                                        data.write(bytes)
                                        // Rows of 10 and 20 bytes get offsets 0 and 14, because
                                        // each size prefix takes 4 bytes.
                                        offset += Int.SIZE_BYTES + bytes.size
                                        count++
                                    }
                                    json.endArray()
                                }
                                // A bare empty object is accepted as an empty catalogue with zero
                                // rows, while a non-empty one is rejected.
                                JsonReader.Token.BEGIN_OBJECT -> {
                                    json.beginObject()
                                    if (json.hasNext()) throw IOException("Expected an Xtream catalogue array")
                                    json.endObject()
                                }
                                else -> throw IOException("Expected an Xtream catalogue array")
                            }
                            // Nothing may follow the top-level value.
                            if (json.peek() != JsonReader.Token.END_DOCUMENT) throw IOException("Trailing catalogue content")
                        }
                        count
                    }
                }
                currentCoroutineContext().ensureActive()
                // completed turns true only after construction succeeds, so any earlier exception
                // or cancellation deletes both files.
                XtreamCatalogSnapshot(dataFile, createdIndex, rowCount).also { completed = true }
            } finally {
                if (!completed) {
                    dataFile.delete()
                    indexFile?.delete()
                }
            }
        }

        private suspend fun skipWhitespace(source: BufferedSource) {
            while (source.request(1)) {
                currentCoroutineContext().ensureActive()
                // request(1) has ensured at least one byte is buffered, so index 0 is the next
                // unread byte.
                when (source.buffer[0]) {
                    ' '.code.toByte(), '\n'.code.toByte(), '\r'.code.toByte(), '\t'.code.toByte() -> source.skip(1)
                    else -> return
                }
            }
        }

        private fun readRow(data: RandomAccessFile): ByteArray {
            val size = data.readInt()
            // Two bytes is the smallest object, as in {}, and MAX_ROW_BYTES was enforced on write,
            // so any other size means the file is corrupt.
            if (size !in 2..MAX_ROW_BYTES) throw IOException("Invalid catalogue snapshot")
            return ByteArray(size).also(data::readFully)
        }

        private fun checkPageBytes(bytes: Long) {
            if (bytes > MAX_PAGE_BYTES) throw IOException("Catalogue page too large")
        }
    }
}
