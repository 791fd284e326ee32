package com.crystal.player

import android.app.Activity
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewRootImpl
import android.view.WindowManagerGlobal
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.crystal.player.diagnostics.Diagnostics
import com.crystal.player.host.StandIns
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.shadows.ShadowInputEvent
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowViewRootImpl
import org.robolectric.shadows.ShadowVpnService
import org.videolan.libvlc.util.VLCVideoLayout

typealias AppRule = AndroidComposeTestRule<*, MainActivity>

/**
 * Waits in real time for the network stand-ins while Robolectric's clock runs on, so the app's own
 * delays (previews, tickers, debounces) pass too. Compose's clock, which the compositions' effects
 * follow, keeps step with it. On timeout it prints the screen.
 */
fun ComposeTestRule.awaitUntil(timeoutMs: Long = 15_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    val device = SystemClock.uptimeMillis()
    val compose = mainClock.currentTime
    while (true) {
        waitForIdle()
        if (condition()) return
        if (System.currentTimeMillis() > end) {
            println(onRoot().printToString(maxDepth = 60))
            throw AssertionError("Condition not met within $timeoutMs ms")
        }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        val lag = (SystemClock.uptimeMillis() - device) - (mainClock.currentTime - compose)
        if (lag > 0) mainClock.advanceTimeBy(lag) else ShadowLooper.idleMainLooper(-lag, TimeUnit.MILLISECONDS)
        Thread.sleep(20)
    }
}

fun ComposeTestRule.shows(text: String, substring: Boolean = false) =
    onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()

fun ComposeTestRule.awaitText(text: String, substring: Boolean = false) = awaitUntil { shows(text, substring) }

fun ComposeTestRule.signIn(username: String = "demo", password: String = "demo-pass") {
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

/**
 * Send report on the diagnostics screen, with what the user does while it is on its way: the
 * report the receiver stand-in stored under the id shown.
 */
fun ComposeTestRule.sendReport(whileSending: () -> Unit = {}): JSONObject? {
    onNodeWithText("Send report").performClick()
    whileSending()
    awaitText("Report sent", substring = true)
    val sent = onNodeWithText("Report sent", substring = true).fetchSemanticsNode()
        .config[SemanticsProperties.Text].single().text
    return StandIns.services.report(sent.substringAfterLast(": "))
}

/** A TV's remote: a device of its own (not virtual) with the D-pad source. */
private val remote = InputDevice.Builder().setId(1).setName("Remote")
    .setSources(InputDevice.SOURCE_DPAD or InputDevice.SOURCE_KEYBOARD).build()

/**
 * A key of the remote, through the input pipeline of the window on top (an open dialog's, else the
 * activity's) as on a device: the first D-pad key after a touch only leaves touch mode, the next
 * ones move the focus.
 */
fun pressKey(activity: Activity, code: Int) {
    val now = SystemClock.uptimeMillis()
    val window = ReflectionHelpers.getField<List<ViewRootImpl>>(WindowManagerGlobal.getInstance(), "mRoots").last()
    // The system gives the window on top the focus, which a window needs to take keys.
    if (!window.view.hasWindowFocus()) Shadow.extract<ShadowViewRootImpl>(window).callWindowFocusChanged(true)
    for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
        val event = KeyEvent(now, now, action, code, 0, 0, remote.id, 0, 0, remote.sources)
        Shadow.extract<ShadowInputEvent>(event).setDevice(remote)
        window.dispatchInputEvent(event)
    }
}

/** The system's VPN consent, answered OK: from then on the system counts the app as prepared. */
fun grantVpnConsent(activity: Activity) {
    val consent = shadowOf(activity).nextStartedActivityForResult
    ShadowVpnService.setPrepareResult(null)
    shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null)
}

/** The next alarm's time comes: the system fires it, and the notification the app posts for it. */
fun ComposeTestRule.fireNextAlarm(context: Context): Notification {
    val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
    alarms.fireAlarm(checkNotNull(alarms.peekNextScheduledAlarm()) { "No alarm is set" })
    val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
    awaitUntil { notifications.allNotifications.isNotEmpty() }
    return notifications.allNotifications.last()
}

/** A tapped notification action that opens MainActivity: the system hands it to the running one (singleTop). */
fun ComposeTestRule.tap(action: Notification.Action, activity: MainActivity): Intent {
    val intent = shadowOf(action.actionIntent).savedIntent
    runOnUiThread { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, intent) }
    return intent
}

/** A crash of the app: an uncaught exception on one of its threads, which its own handler records. */
fun provokeCrash() = Thread({ throw IllegalStateException("Provoked crash") }, "crashing").run { start(); join() }

/**
 * A start of the app in a new process, as this host stands in for it: the last run's activity is
 * closed, the process-wide Diagnostics (which outlives a test in this JVM) is returned to a new
 * process's state and MainApplication's first step, Diagnostics.initialize, runs again over the
 * files the last run left; then MainActivity starts.
 */
@Suppress("UNCHECKED_CAST")
fun startApp(previous: ActivityScenario<MainActivity>? = null): ActivityScenario<MainActivity> {
    previous?.close()
    fun field(name: String) = Diagnostics::class.java.getDeclaredField(name).apply { isAccessible = true }
    field("store").set(null, null)
    field("lastExitAt").set(null, 0L)
    (field("normalStarted").get(null) as AtomicBoolean).set(false)
    (field("_ready").get(null) as MutableStateFlow<Boolean>).value = false
    Diagnostics.initialize(ApplicationProvider.getApplicationContext())
    return ActivityScenario.launch(MainActivity::class.java)
}
