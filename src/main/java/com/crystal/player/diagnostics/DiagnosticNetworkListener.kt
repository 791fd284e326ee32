/*
 * Turns OkHttp's per-call lifecycle callbacks into Diagnostics records. The factory gives each
 * tagged call its own listener, and each callback reports an event with the tag's action, a
 * process-wide request id, milliseconds since the listener was built and a direct flag. Extras
 * such as address count, HTTP status, byte count or failure reason are merged in for the events
 * that have them.
 */
package com.crystal.player.diagnostics

import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Response
import java.io.IOException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.UnknownHostException
import java.util.concurrent.atomic.AtomicLong
import javax.net.ssl.SSLException

class DiagnosticNetworkListener(
    private val tag: DiagnosticRequestTag
) : EventListener() {
    /**
     * Ids come from the shared companion counter, so the first listener gets 1 and every later
     * call in the process gets a higher number, which keeps records from concurrent calls apart.
     */
    private val requestId = nextId.incrementAndGet()
    private val start = System.nanoTime()

    private fun event(
        event: DiagnosticEvent,
        vararg metrics: Pair<DiagnosticMetric, Long>
    ) {
        // The callback-specific metrics are added after the three common ones, so a pair with the
        // same key would replace the common value. Elapsed time is truncated to whole
        // milliseconds: 2,700,000 ns gives 2.
        Diagnostics.record(
            event, tag.action,
            metrics = mapOf(
                DiagnosticMetric.REQUEST_ID to requestId,
                DiagnosticMetric.ELAPSED_MS to ((System.nanoTime() - start) / 1_000_000L),
                DiagnosticMetric.DIRECT to if (tag.direct) 1L else 0L
            ) + metrics
        )
    }

    override fun callStart(call: Call) = event(DiagnosticEvent.REQUEST_START)
    override fun dnsStart(call: Call, domainName: String) =
        event(DiagnosticEvent.DNS_START)

    override fun dnsEnd(
        call: Call, domainName: String, inetAddressList: List<InetAddress>
    ) {
        event(
            DiagnosticEvent.DNS_END,
            DiagnosticMetric.COUNT to inetAddressList.size.toLong()
        )
    }

    override fun connectStart(
        call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy
    ) = event(DiagnosticEvent.CONNECT_START)

    override fun connectEnd(
        call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy,
        protocol: Protocol?
    ) = event(DiagnosticEvent.CONNECT_END)

    override fun secureConnectStart(call: Call) = event(DiagnosticEvent.TLS_START)
    override fun secureConnectEnd(call: Call, handshake: Handshake?) =
        event(DiagnosticEvent.TLS_END)

    override fun responseHeadersEnd(call: Call, response: Response) {
        event(
            DiagnosticEvent.RESPONSE,
            DiagnosticMetric.HTTP_STATUS to response.code.toLong()
        )
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        event(
            DiagnosticEvent.DOWNLOAD_END,
            DiagnosticMetric.BYTES to byteCount
        )
    }

    override fun callEnd(call: Call) = event(DiagnosticEvent.REQUEST_END)
    override fun callFailed(call: Call, ioe: IOException) {
        // Failures are reduced to a code: 1 unknown host, 2 TLS, 3 interrupted or timed out
        // (SocketTimeoutException is an InterruptedIOException), 4 connect failure, and 0 for
        // anything else.
        val reason = when (ioe) {
            is UnknownHostException -> 1L
            is SSLException -> 2L
            is InterruptedIOException -> 3L
            is ConnectException -> 4L
            else -> 0L
        }
        event(
            DiagnosticEvent.REQUEST_FAILED,
            DiagnosticMetric.REASON to reason
        )
    }

    companion object {
        private val nextId = AtomicLong()

        // Only requests carrying a DiagnosticRequestTag get a listener.
        val factory = EventListener.Factory { call ->
            call.request().tag(DiagnosticRequestTag::class.java)
                ?.let(::DiagnosticNetworkListener)
                ?: EventListener.NONE
        }
    }
}
