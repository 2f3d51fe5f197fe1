/*
 * One per test: init clears what the PIPManager singleton kept from an earlier test, pauses frames
 * and sets up MainActivity, which attaches the plugin to its engine. call() reaches the plugin
 * through that engine's messenger, and run() lets the app go on. A call shows up in window and
 * text only after a run().
 */
package com.example.keep_pets_flutter

import android.os.Looper
import android.widget.TextView
import com.squareup.picasso.PicassoProvider
import io.flutter.plugin.common.BinaryMessenger
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer

/**
 * Plays Android's part and the Flutter side's around the app under Robolectric, for the tests and the
 * start command (AppRunner): it starts MainActivity, sends channel calls and lets the app run.
 */
class AppHost {

    val main: MainActivity
    val messenger: BinaryMessenger
    /**
     * Set when run() sees MainActivity start PIPActivity, and null again once that window
     * finishes.
     */
    var window: ActivityController<PIPActivity>? = null

    init {
        // The singletons outlive one test in the same JVM.
        PIPManager.instance.run { activity = null; model = null; network?.stopShowNetSpeed(); fpsWatcher.stop() }
        // Frames come as the clock advances, as from a display; unpaused, a frame callback that
        // reposts itself (FPSWatcher) would run frames without end.
        ShadowChoreographer.setPaused(true)
        // What Android does at start, before Picasso.get() is used.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        messenger = main.flutterEngine!!.binaryMessenger
    }

    fun call(method: String, arguments: Any? = null) = messenger.send("flutter_clock_plugin", method, arguments)

    /**
     * applyJson needs millisecondEnable and both colours, so they are always sent; given pairs
     * override them, since map plus keeps the right-hand value.
     */
    fun json(vararg pairs: Pair<String, Any?>) = mapOf("json" to mapOf("millisecondEnable" to false,
        "foregroundColor" to "#000000", "backgroundColor" to "#FFFFFF", "backgroundImage" to null) + pairs)

    /**
     * Lets the app run for [millis] of its own clock and of real time, creating the window that the
     * main activity started and destroying one that has finished, as Android would.
     */
    fun run(millis: Long = 1000) {
        // Rounds of 100 ms: ten 10 ms looper steps, then a real sleep for background threads. 250
        // ms gives two rounds, and under 100 gives none.
        repeat((millis / 100).toInt()) {
            repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)) }
            Thread.sleep(100)
            // Reading nextStartedActivity consumes it, so each started window is built once.
            shadowOf(main).nextStartedActivity?.let {
                if (it.component?.className == PIPActivity::class.java.name) {
                    window = Robolectric.buildActivity(PIPActivity::class.java, it).setup()
                }
            }
            window?.let { if (it.get().isFinishing) { it.pause().stop().destroy(); window = null } }
        }
    }

    val text: CharSequence? get() = window?.get()?.findViewById<TextView>(R.id.textView)?.text
}
