/*
 * A coroutine context element that copies its session into a thread-local while the coroutine runs
 * on a thread, so non-suspending code can read it through current().
 */
package com.crystal.player.api

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

internal class XtreamSessionContext(
    val session: XtreamSession,
) : AbstractCoroutineContextElement(Key), ThreadContextElement<XtreamSession?> {
    /**
     * Returns the prior value so that restoreThreadContext can put it back when the coroutine
     * leaves the thread.
     */
    override fun updateThreadContext(context: CoroutineContext): XtreamSession? {
        val previous = local.get()
        local.set(session)
        return previous
    }

    override fun restoreThreadContext(context: CoroutineContext, oldState: XtreamSession?) {
        local.set(oldState)
    }

    companion object Key : CoroutineContext.Key<XtreamSessionContext> {
        private val local = ThreadLocal<XtreamSession?>()
        fun current(): XtreamSession? = local.get()
    }
}
