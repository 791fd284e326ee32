/*
 * Bounded HTTP downloads on OkHttp: a non-2xx answer throws IOException("HTTP <code>"), and a body
 * longer than maxBytes fails instead of being read on. The call runs on the IO dispatcher.
 */
package com.crystal.player.util

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer

suspend fun <T> OkHttpClient.downloadSource(
    request: Request,
    maxBytes: Long,
    consume: suspend (BufferedSource) -> T,
): T = withContext(Dispatchers.IO) {
    val response = newCall(request).execute()
    response.use {
        if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
        val body = response.body
        if (body.contentLength() > maxBytes) throw IOException("Response larger than $maxBytes bytes")
        val limited = object : ForwardingSource(body.source()) {
            private var total = 0L
            override fun read(sink: Buffer, byteCount: Long): Long {
                val read = super.read(sink, byteCount)
                if (read > 0) {
                    total += read
                    if (total > maxBytes) throw IOException("Response larger than $maxBytes bytes")
                }
                return read
            }
        }
        consume(limited.buffer())
    }
}

suspend fun OkHttpClient.downloadBytes(request: Request, maxBytes: Int): ByteArray =
    downloadSource(request, maxBytes.toLong()) { it.readByteArray() }
