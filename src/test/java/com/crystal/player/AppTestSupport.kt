package com.crystal.player

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowLooper
import org.videolan.libvlc.util.VLCVideoLayout

typealias AppRule = AndroidComposeTestRule<*, MainActivity>

/**
 * Waits in real time for the network stand-ins while Robolectric's clock runs on, so the app's own
 * delays (previews, tickers, debounces) pass too. On timeout it prints the screen.
 */
fun AppRule.awaitUntil(timeoutMs: Long = 15_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        waitForIdle()
        if (condition()) return
        if (System.currentTimeMillis() > end) {
            println(onRoot().printToString(maxDepth = 60))
            throw AssertionError("Condition not met within $timeoutMs ms")
        }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        Thread.sleep(20)
    }
}

fun AppRule.shows(text: String, substring: Boolean = false) =
    onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()

fun AppRule.awaitText(text: String, substring: Boolean = false) = awaitUntil { shows(text, substring) }

fun AppRule.signIn(username: String = "demo", password: String = "demo-pass") {
    awaitText("Sign in")
    onNodeWithText("Username").performTextInput(username)
    onNodeWithText("Password").performTextInput(password)
    onNodeWithText("Sign in").performClick()
}

/** The live channel cards: a name followed by the now-playing line. */
fun AppRule.channelNames() = onAllNodes(hasText("•", substring = true) or hasText("No current programme data"))
    .fetchSemanticsNodes().mapNotNull { node -> node.config.getOrNull(SemanticsProperties.Text)?.firstOrNull()?.text }

/** A node whose whole text is exactly this, e.g. the player's title rather than a card. */
fun AppRule.showsAlone(text: String) = onAllNodes(SemanticsMatcher("text is exactly '$text'") {
    it.config.getOrNull(SemanticsProperties.Text)?.map { part -> part.text } == listOf(text)
}).fetchSemanticsNodes().isNotEmpty()

/** The libVLC video views on screen: the full-screen player or the live preview. */
fun AppRule.videoLayouts(view: View = activity.window.decorView): List<VLCVideoLayout> = when (view) {
    is VLCVideoLayout -> listOf(view)
    is ViewGroup -> (0 until view.childCount).flatMap { videoLayouts(view.getChildAt(it)) }
    else -> emptyList()
}
