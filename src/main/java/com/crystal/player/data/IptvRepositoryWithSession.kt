/*
 * Runs the block first, then calls authManager.ensureCurrent with the session before returning the
 * block's value.
 */
package com.crystal.player.data

import com.crystal.player.api.XtreamSession

internal suspend fun IptvRepository.withSession(
    session: XtreamSession,
    block: suspend () -> Any?,
): Any? {
    val value = block()
    authManager.ensureCurrent(session)
    return value
}
