/*
 * Every test gets a fresh AppHost, so a new MainActivity, engine and messenger with PIPManager
 * cleared. It drives the app only as the Flutter side would, with channel calls and then
 * host.run(), and checks the window's intent extras, its views and the calls recorded on the
 * messenger.
 */
package com.example.keep_pets_flutter

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.util.TypedValue
import android.widget.ImageView
import android.widget.TextView
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The start, the window's life and the channel calls that drive it. */
@RunWith(RobolectricTestRunner::class)
class AppTest {

    private val host = AppHost()

    @Test
    fun startAttachesThePluginAndHandsOverTheMainActivity() {
        assertEquals(false, host.call("isActive").value)
        assertSame(host.main, PIPManager.instance.mainContext)
    }

    @Test
    fun startOpensThePictureInPictureWindowWithTheModel() {
        val png = File.createTempFile("bkg", ".png")
        ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png)
        val reply = host.call("start", host.json("fontSize" to 40, "foregroundColor" to "#FF0000",
            "backgroundColor" to "#0000FF", "font" to mapOf("fontFamily" to "Monocraft"),
            "backgroundImage" to "file://" + png.absolutePath))
        assertEquals(true, reply.value)
        host.run()
        val window = host.window!!.get()
        assertTrue(window.isInPictureInPictureMode)
        // The normal size gives extras of 300 by 150; the mini test below expects 239 by 100.
        assertEquals(listOf(300, 150), listOf("rwidth", "rheight").map { window.intent.getIntExtra(it, 0) })
        val text = window.findViewById<TextView>(R.id.textView)
        // fontSize 40 must show as 32 sp, and converting through display metrics keeps the check
        // independent of the test density.
        val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32f, window.resources.displayMetrics)
        assertEquals(size, text.textSize, 0.01f)
        assertEquals(Color.RED, text.currentTextColor)
        assertEquals(window.resources.getFont(R.font.monocraft), text.typeface)
        val image = window.findViewById<ImageView>(R.id.imageView)
        assertEquals(Color.BLUE, (image.background as ColorDrawable).color)
        // The image loads off the main thread, so up to 50 rounds of 100 ms pass until the
        // drawable appears.
        repeat(50) { if (image.drawable == null) host.run(100) }
        assertNotNull(image.drawable)
    }

    @Test
    fun startWithoutJsonOrWithBadJson() {
        // A map without a json key is answered true but opens no window, as the end of this test
        // shows.
        assertEquals(true, host.call("start", mapOf<String, Any>()).value)
        // The handler's exception becomes the messenger's "error: message" reply.
        assertEquals("error: Unknown color", host.call("start", host.json("backgroundColor" to "blueish")).error)
        assertNotNull(host.call("start", host.json("millisecondEnable" to null)).error)
        host.run(300)
        assertNull(host.window)
    }

    @Test
    fun miniClockOpensAt239To100() {
        host.call("start", host.json("size" to 1))
        // Read without run(), so start must have called startActivity within the call itself.
        val intent = shadowOf(host.main).nextStartedActivity
        assertEquals(listOf(239, 100), listOf("rwidth", "rheight").map { intent.getIntExtra(it, 0) })
    }

    @Test
    fun updateShowsTheNewModel() {
        host.call("start", host.json())
        host.run(300)
        val reply = host.call("update", host.json("type" to 7, "foregroundColor" to "#00FF00",
            "dailyLimit" to "80.00", "consumedAmount" to "12.50"))
        assertEquals(true, reply.value)
        host.run(300)
        assertEquals("今日限额：￥80.00\n今日已花：￥12.50", host.text.toString())
        assertEquals(Color.GREEN, host.window!!.get().findViewById<TextView>(R.id.textView).currentTextColor)
    }

    @Test
    fun stopEndsTheWindowAndIsActiveFollows() {
        host.call("start", host.json())
        host.run(300)
        assertEquals(true, host.call("isActive").value)
        assertEquals(true, host.call("stop").value)
        host.run(300)
        assertNull(host.window)
        assertEquals(false, host.call("isActive").value)
    }

    @Test
    fun leavingPictureInPictureClosesTheWindowAndTellsFlutter() {
        host.call("start", host.json())
        host.run(300)
        val first = host.window!!.get()
        // The system calls this when the user leaves picture-in-picture.
        first.onPictureInPictureModeChanged(false, first.resources.configuration)
        host.run()
        assertNull(host.window)
        // Only onStop goes back to the Flutter side; the messenger is new for each host, so
        // earlier tests add nothing here.
        assertEquals(listOf("onStop"), host.messenger.sentToFlutter.map { it.method })
        host.call("start", host.json())
        host.run(300)
        // A later start opens a new window instance rather than reusing the closed one.
        assertNotSame(first, host.window!!.get())
    }

    @Test
    fun installParamsAreEmpty() {
        assertEquals("", host.call("getInstallParams").value)
    }

    @Test
    fun unknownCallIsNotImplemented() {
        // The plugin is attached, so the handler itself answers notImplemented for an unknown
        // method.
        assertTrue(host.call("battery").notImplemented)
    }

    @Test
    fun mainActivityComesToTheFrontAfterASecond() {
        // The call posts a delayed start: nothing has started at 900 ms, and the intent is there
        // by 1,100 ms.
        PIPManager.instance.mainActivityToFront()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        assertNull(shadowOf(host.main).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val intent = shadowOf(host.main).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // REORDER_TO_FRONT brings the running MainActivity forward instead of creating another.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0)
    }

    @Test
    fun engineDetachLeavesTheChannelWithoutThePlugin() {
        // Destroying the engine detaches the plugin, which must drop its handler for the call to
        // come back not implemented.
        host.main.flutterEngine!!.destroy()
        assertTrue(host.call("isActive").notImplemented)
    }
}
