package com.crystal.player

import android.app.Notification
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasTextExactly
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import com.crystal.player.host.DeviceRule
import com.crystal.player.host.StandIns
import java.io.File
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start: launches the app in Robolectric with the stand-ins (MainApplication and MainActivity
 * as the host creates them), runs the steps given in -Dsteps and prints the screen's texts.
 *   mvn -q test -Dtest=AppHost -Dsteps='type:Username=demo;type:Password=demo-pass;click:Sign in;wait:News One;shot:live'
 * Steps, separated by ';': type:<field label>=<text>, click:<text>, focus:<text>, key:<BACK|DPAD_UP|
 * DPAD_DOWN|DPAD_LEFT|DPAD_RIGHT|DPAD_CENTER|MENU|TAB> (the remote's), wait:<text>, sleep:<ms of the device's time>,
 * print, tree, shot:<name> (target/screenshots/<name>.png), consent (the system's VPN consent,
 * answered OK), alarm (the next alarm fires; its notification is printed and its action tapped),
 * crash (an uncaught exception on an app thread), restart (the app's next start in a new process).
 * The screen is printed and saved as "end" after the last step.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {
    companion object {
        @BeforeClass
        @JvmStatic
        fun standIns() = StandIns.start()
    }

    private val compose = createEmptyComposeRule()
    private lateinit var app: ActivityScenario<MainActivity>

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(DeviceRule()).around(compose)

    private fun texts(): List<String> = compose.onAllNodes(isRoot().not()).fetchSemanticsNodes()
        .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString(" | ") { text -> text.text } }

    /** The one node whose whole text is this, else the one with this text among others, else containing it. */
    private fun node(text: String) =
        if (compose.onAllNodes(hasTextExactly(text)).fetchSemanticsNodes().size == 1) compose.onNode(hasTextExactly(text))
        else compose.onNodeWithText(text, substring = compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty())

    private fun print() {
        println("---- screen ----")
        texts().forEach(::println)
    }

    private fun activity(): MainActivity {
        var activity: MainActivity? = null
        app.onActivity { activity = it }
        return activity!!
    }

    private fun screenshot(name: String) {
        compose.waitForIdle()
        if (app.state == Lifecycle.State.DESTROYED) return
        val view = activity().window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screenshots/$name.png").apply { parentFile?.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.path}")
    }

    /** The next alarm fires; its notification is printed and its first action tapped. */
    private fun alarm() {
        val notification = compose.fireNextAlarm(activity())
        val extras = notification.extras
        println("notification: ${extras.getCharSequence(Notification.EXTRA_TITLE)} | ${extras.getCharSequence(Notification.EXTRA_TEXT)} | actions: ${notification.actions.joinToString { it.title }}")
        compose.tap(notification.actions.first(), activity())
    }

    @Test
    fun run() {
        app = startApp()
        compose.awaitUntil { texts().isNotEmpty() }
        System.getProperty("steps").orEmpty().split(';').map(String::trim).filter(String::isNotEmpty).forEach { step ->
            val verb = step.substringBefore(':')
            val argument = step.substringAfter(':', "")
            println("> $step")
            when (verb) {
                "type" -> compose.onNodeWithText(argument.substringBefore('=')).performTextInput(argument.substringAfter('='))
                "click" -> node(argument).performClick()
                "focus" -> {
                    // As a remote's key does, the system takes the window out of touch mode first.
                    activity().window.decorView.viewRootImpl.touchModeChanged(false)
                    node(argument).performSemanticsAction(SemanticsActions.RequestFocus)
                }
                "key" -> { compose.waitForIdle(); pressKey(activity(), KeyEvent.keyCodeFromString("KEYCODE_$argument")) }
                "wait" -> compose.awaitText(argument, substring = true)
                "sleep" -> { val end = SystemClock.uptimeMillis() + argument.toLong(); compose.awaitUntil(argument.toLong() + 15_000) { SystemClock.uptimeMillis() >= end } }
                "print" -> print()
                "shot" -> screenshot(argument)
                "consent" -> {
                    compose.awaitUntil { shadowOf(activity()).peekNextStartedActivityForResult() != null }
                    grantVpnConsent(activity())
                }
                "alarm" -> alarm()
                "crash" -> provokeCrash()
                "restart" -> app = startApp(app)
                "tree" -> println(compose.onRoot().printToString(maxDepth = 60))
                else -> error("Unknown step: $step")
            }
        }
        print()
        screenshot("end")
        if (app.state == Lifecycle.State.DESTROYED || activity().isFinishing) println("The activity has finished.")
    }
}
