/*
 * Reads a whole response body, records parse diagnostics around it, and picks JSONArray or
 * JSONObject from the first character of the trimmed text. An object whose user_info has auth "0"
 * becomes a login IOException, and any other leading character becomes an IOException saying the
 * server did not return Xtream JSON.
 */
package com.crystal.player.api

import com.crystal.player.diagnostics.DiagnosticEvent
import com.crystal.player.diagnostics.DiagnosticMetric
import com.crystal.player.diagnostics.Diagnostics
import java.io.IOException
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.coroutineContext
import okio.BufferedSource
import org.json.JSONArray
import org.json.JSONObject

/** Parses an Xtream response body into a JSONArray or JSONObject, with cancellation checkpoints. */
internal suspend fun XtreamApi.parseResponse(source: BufferedSource, action: String?): Any {
    // The full body is read into memory first, so its byte count can be recorded before parsing
    // starts.
    val bytes = source.readByteArray()
    val spanOp = diagnosticAction(action)
    Diagnostics.record(DiagnosticEvent.PARSE_START, spanOp, metrics = Diagnostics.memory() + (DiagnosticMetric.BYTES to bytes.size.toLong()))
    coroutineContext.ensureActive()
    // Some panels prefix the JSON with a byte order mark, which may be followed by whitespace.
    val text = String(bytes, Charsets.UTF_8).trim().removePrefix("\uFEFF").trim()
    val parsed: Any = when {
        text.startsWith("[") -> JSONArray(text)
        text.startsWith("{") -> {
            val objectNode = JSONObject(text)
            if (objectNode.has("user_info")) {
                val auth = objectNode.optJSONObject("user_info")
                // A missing user_info object, or any auth value other than "0", lets the object
                // through unchanged.
                if (auth?.optString("auth") == "0") {
                    throw IOException("Xtream account was rejected. Check your login details.")
                }
            }
            objectNode
        }
        else -> throw IOException("The server did not return Xtream JSON. Check its address.")
    }
    coroutineContext.ensureActive()
    // COUNT is the array length, or 0 when the body was an object.
    Diagnostics.record(DiagnosticEvent.PARSE_END, spanOp, metrics = Diagnostics.memory() + (DiagnosticMetric.COUNT to if (parsed is JSONArray) parsed.length().toLong() else 0L))
    return parsed
}
