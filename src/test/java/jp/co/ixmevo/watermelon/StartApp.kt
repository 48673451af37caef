package jp.co.ixmevo.watermelon

import android.Manifest
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.util.concurrent.TimeUnit
import contentserver.ContentServer
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import kotlin.system.exitProcess

/**
 * "Starts" the app outside the test suite, with the content server stand-in on a free loopback port
 * (its data in start.data): Robolectric creates the Application, then this launches
 * the manifest's MAIN/LAUNCHER activity with the media permissions granted, as a user would, lets it
 * run for start.seconds of simulated time, prints what is on screen and writes a screenshot to
 * start.png. Not matched by Surefire's default includes, so `mvn test` skips it.
 *   mvn -q test-compile exec:exec@start [-Dstart.seconds=5] [-Dstart.png=target/start.png] [-Dstart.tap=TEXT]
 *       [-Dstart.data=target/content-server]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        shadowOf(context as android.app.Application).grantPermissions(
            Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO,
        )
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: error("no MAIN/LAUNCHER activity in the manifest")
        val seconds = System.getProperty("start.seconds", "3").toLong()
        // The main looper runs start.seconds, in steps that give background work real time too.
        fun run() = repeat(seconds.toInt() * 10) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            rule.waitForIdle()
            Thread.sleep(20)
        }
        ActivityScenario.launch<Activity>(intent).use { scenario ->
            run()
            // A tap on the text start.tap names, as a user would, e.g. the tutorial's "Use the player".
            System.getProperty("start.tap").orEmpty().takeIf { it.isNotEmpty() }?.let {
                rule.onNodeWithText(it).performClick()
                run()
            }
            scenario.onActivity { activity ->
                println("started ${activity.javaClass.name}")
                dump(activity.window.decorView, "  ")
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val out = File(System.getProperty("start.png", "target/start.png"))
                out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("screenshot ${bitmap.width}x${bitmap.height} -> ${out.absolutePath}")
            }
        }
    }

    private fun dump(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) println("$indent${view.javaClass.simpleName} \"${view.text}\"")
        if (view is ViewRootForTest) dump(view.semanticsOwner.unmergedRootSemanticsNode, indent)
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), indent)
    }

    private fun dump(node: SemanticsNode, indent: String) {
        val text = node.config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text }
        val desc = node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString()
        val click = node.config.contains(androidx.compose.ui.semantics.SemanticsActions.OnClick)
        if (text != null || desc != null || click) {
            println("$indent${listOfNotNull(text?.let { "text=\"$it\"" }, desc?.let { "desc=\"$it\"" }, if (click) "clickable" else null).joinToString(" ")} at ${node.boundsInRoot}")
        }
        node.children.forEach { dump(it, "$indent  ") }
    }

    companion object {
        /** Before the Application reads its server settings. */
        @JvmStatic
        @BeforeClass
        fun startContentServer() {
            val data = File(System.getProperty("start.data", "target/content-server"))
            val server = ContentServer.startForTheApp(data)
            println("content server stand-in at ${server.host}, its data in ${data.absolutePath}")
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(StartApp::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
