package com.dalbemex.zbt

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stub.api.ApiServer
import stub.steam.SteamStandIn
import java.io.File
import java.time.Duration

/**
 * The start command (README, "Start"), not a test of anything: the stub servers on loopback, the
 * app launched from its manifest's launcher activity, then the host's part: each activity the app
 * starts is created from the intent it sent, so the app moves on by its own code. Each screen's
 * visible texts are printed and its screenshot written to target/start/. It stops when a screen
 * starts nothing more within [WAIT_MS], or after [MAX_STEPS] screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        SteamStandIn.shared() // sets zbt.steam.url
        ApiServer.shared() // sets zbt.api.url
        println("zbt.api.url=${System.getProperty("zbt.api.url")} zbt.steam.url=${System.getProperty("zbt.steam.url")}")
        val app = RuntimeEnvironment.getApplication()
        // Screenshots from the previous run are removed first.
        val dir = File("target/start").apply { deleteRecursively(); mkdirs() }
        val screens = mutableListOf<ActivityController<out Activity>>()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var step = 0
        while (intent != null && step < MAX_STEPS) {
            val name = intent.component?.className
            // An intent without a component cannot be matched to an activity here, so the run
            // stops.
            if (name == null) {
                println("The app asks for something outside it: $intent")
                break
            }
            // A new task drops the screens under it; the others go to the background
            if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) screens.onEach { it.pause().stop().destroy() }.clear()
            else screens.forEach { if (it.get().isFinishing) it.pause().stop().destroy() else it.pause().stop() }
            // Destroyed screens are dropped; screens only stopped stay in the list.
            screens.removeAll { it.get().isDestroyed }
            // setup() takes the screen through create, start and resume.
            val screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity::class.java), intent).setup()
            screens += screen
            step++
            // Let the screen run (timers, server calls) until it starts another one or settles
            val end = System.currentTimeMillis() + WAIT_MS
            do {
                Thread.sleep(100)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                // This takes the start intent; null means the screen has not started anything yet.
                intent = shadowOf(app).nextStartedActivity
            } while (intent == null && System.currentTimeMillis() < end)
            // The screenshot is taken once the screen has settled, named by step and class, for
            // example 03-MainActivity.png.
            show(screen.get(), File(dir, "%02d-%s.png".format(step, screen.get().javaClass.simpleName)))
        }
        println("${step} screen(s); screenshots in ${dir.absolutePath}")
    }

    /** Prints the screen's visible texts (a hint where a field is empty) and writes its screenshot. */
    private fun show(activity: Activity, png: File) {
        val root = activity.window.decorView
        println("== ${activity.javaClass.name}")
        texts(root).forEach { println("   $it") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // Drawing real pixels depends on the NATIVE graphics mode set on the class.
        root.draw(Canvas(bitmap))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   -> ${png.path}")
    }

    private fun texts(view: View): List<String> = when {
        // A hidden view is skipped together with all its children.
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        // EditText is a TextView, so it is checked first; an empty field yields its hint in
        // brackets, or nothing if it has none.
        view is EditText && view.text.isEmpty() -> listOfNotNull(view.hint?.let { "[$it]" })
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        else -> emptyList()
    }

    companion object {
        const val MAX_STEPS = 8
        const val WAIT_MS = 4000L
    }
}
