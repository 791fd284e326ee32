/*
 * Sanitizes text for diagnostics by truncating it and replacing every character outside an allowed
 * set with an underscore, so "a/b c" becomes "a_b_c".
 */
package com.crystal.player.diagnostics

object DiagnosticPrivacy {
    private val token = Regex("[^A-Za-z0-9_.$<>-]")

    fun token(value: String, limit: Int = 120): String =
        value.take(limit).replace(token, "_")

    fun device(value: String): String =
        value.take(80).replace(Regex("[^A-Za-z0-9 _.()+-]"), "_")

    fun stack(frames: Array<StackTraceElement>): List<String> =
        frames.take(24).map {
            "${token(it.className)}#${token(it.methodName)}:" +
                it.lineNumber.coerceAtLeast(-1)
        }

    fun frames(error: Throwable): List<String> {
        val result = mutableListOf<String>()
        var current: Throwable? = error
        // The loop follows at most four throwables down the cause chain, each adding a type marker
        // plus up to 24 frames. That can reach 100 entries, so take(80) trims the result.
        repeat(4) {
            val throwable = current ?: return@repeat
            result += "type#${token(throwable.javaClass.name)}:0"
            result += stack(throwable.stackTrace)
            current = throwable.cause?.takeIf { it !== throwable }
        }
        return result.take(80)
    }
}
