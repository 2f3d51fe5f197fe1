/*
 * Sets the values each read-out comes from, then checks the window's text and the matching channel
 * call. The clock is checked against LocalTime.now, memory and traffic go through Robolectric's
 * shadows, CPU use through a busy thread, and frame rate through the paused frames that AppHost
 * advances. show() starts a window once and updates it afterwards.
 */
package com.example.keep_pets_flutter

import android.app.ActivityManager
import android.content.Context
import android.graphics.Color
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import java.text.SimpleDateFormat
import java.time.LocalTime
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowTrafficStats

/** What the window shows for each type of clock, and the channel's read-outs. */
@RunWith(RobolectricTestRunner::class)
class ReadOutTest {

    private val host = AppHost()

    /**
     * Each call sends AppHost's defaults again, so a key left out goes back to them.
     */
    private fun show(vararg pairs: Pair<String, Any?>): String {
        if (host.window == null) host.call("start", host.json(*pairs)) else host.call("update", host.json(*pairs))
        host.run(400)
        return host.text.toString()
    }

    @Test
    fun timeIsShiftedByOffsetAndPing() {
        // An offset of 3,600,000 ms plus a ping of 60,000 ms should move the clock 3,660 s ahead.
        val shown = LocalTime.parse(show("timeOffset" to 3_600_000, "platform" to mapOf("ping" to 60_000)))
        // Adding 86,400 keeps the difference positive across midnight: at 23:30, a shown 00:31
        // gives 1,860 - 84,600 + 86,400 = 3,660.
        val shift = (shown.toSecondOfDay() - LocalTime.now().toSecondOfDay() + 86_400) % 86_400
        assertTrue("$shift", abs(shift - 3660) <= 2)
    }

    @Test
    fun timeShowsTenthsOrHundredthsInTheMillisecondColour() {
        // Without full the text shows tenths, and with full it shows hundredths, so the text ends
        // at index 10 or 11; the span starts at 8, the dot.
        for ((full, end) in listOf(false to 10, true to 11)) {
            show("millisecondEnable" to true, "millisecondStyleFull" to full, "millisecondColor" to "#FF0000")
            val text = host.text as Spanned
            assertTrue("$text", Regex("\\d\\d:\\d\\d:\\d\\d\\.\\d{${end - 9}}").matches(text))
            val span = text.getSpans(0, text.length, ForegroundColorSpan::class.java).single()
            assertEquals(listOf(8, end, Color.RED), listOf(text.getSpanStart(span), text.getSpanEnd(span), span.foregroundColor))
        }
    }

    @Test
    fun countdownShowsTimeLeftAndHoldsAtZero() {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        // Formatted the way the model parses it; seconds pass before the check, hence 00:59:5x.
        val inAnHour = format.format(Date(System.currentTimeMillis() + 3_600_000))
        assertTrue(Regex("00:59:5\\d").matches(show("type" to 1, "targetTime" to inAnHour)))
        // A past target holds at zero instead of going negative.
        assertEquals("00:00:00", show("type" to 1, "targetTime" to "2020-01-01 00:00:00"))
    }

    @Test
    fun memoryFromTheSystem() {
        val manager = host.main.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(manager).setMemoryInfo(ActivityManager.MemoryInfo().apply {
            // 4 GiB total and 1.5 GiB free give 2.5 GB used, in 1024-based units.
            totalMem = 4L shl 30
            availMem = 3L shl 29
        })
        assertEquals("已用 2.5 GB\n可用 1.5 GB", show("type" to 2))
        assertEquals("已用 2.5 GB\n可用 1.5 GB", host.call("ramInfo").value)
    }

    @Test
    fun cpuUsageIsMeasured() {
        var busy = true
        // A busy thread keeps CPU use above zero while both readings are taken.
        Thread { while (busy) Math.sqrt(Math.random()) }.start()
        try {
            assertTrue(show("type" to 3).removePrefix("CPU占用率 ").toInt() > 0)
            Thread.sleep(300)
            assertTrue((host.call("cpuInfo").value as String).removePrefix("CPU: ").toInt() > 0)
        } finally {
            busy = false
        }
    }

    @Test
    fun frameRateIsMeasuredWhileTypeFourRuns() {
        show()
        show("type" to 4)
        assertTrue(host.text!!.startsWith("刷新率 "))
        assertTrue((host.call("fpsInfo").value as String).removePrefix("刷新率 ").toInt() > 0)
        show("type" to 0)
        // fps is zeroed after switching to type 0 and stays zero, so leaving type 4 stopped the
        // frame watcher.
        PIPManager.instance.fps = 0f
        host.run(300)
        assertEquals(0f, PIPManager.instance.fps)
    }

    @Test
    @Config(shadows = [UidStatsSupported::class])
    fun networkSpeedOfTheLastSecondInItsUnit() {
        // Threads alive before the test, used later to find the timer threads it starts.
        val threads = Thread.getAllStackTraces().keys
        ShadowTrafficStats.setTotalRxBytes(1_000_000)
        ShadowTrafficStats.setTotalTxBytes(1_000_000)
        // Emptied so the wait below can see when the monitor publishes a reading.
        PIPManager.instance.speed = ""
        host.call("update", host.json("type" to 5))
        // 200 KiB down and 3 MiB up after the update. For timing, the regex accepts 100.0 to 200.9
        // KBps and 1.0 to 3.9 MBps.
        ShadowTrafficStats.setTotalRxBytes(1_000_000 + 200 * 1024)
        ShadowTrafficStats.setTotalTxBytes(1_000_000 + 3 * 1024 * 1024)
        repeat(60) { if (PIPManager.instance.speed.isEmpty()) Thread.sleep(50) }
        val speed = host.call("speedInfo").value as String
        assertTrue(speed, Regex("\u2193 (1\\d\\d|200)\\.\\d KBps\n\u2191 [123]\\.\\d MBps").matches(speed))
        assertEquals(speed, PIPManager.instance.speed)
        // A second update restarts the monitor; another type stops it, with its timer's thread.
        host.call("update", host.json("type" to 5))
        host.call("update", host.json("type" to 0))
        // java.util.Timer names its threads Timer-N; each one left gets a second to end before
        // isAlive is checked.
        val left = (Thread.getAllStackTraces().keys - threads).filter { it.name.startsWith("Timer-") }
        assertEquals(listOf<Thread>(), left.filter { it.join(1000); it.isAlive })
    }

    @Test
    fun trafficTotals() {
        // 1,536 B is 1.5 KB, and 3 MiB is 3.0 MB.
        ShadowTrafficStats.setTotalRxBytes(1536)
        ShadowTrafficStats.setTotalTxBytes(3 * 1024 * 1024)
        assertEquals("接收 1.5 KB\n发送 3.0 MB", show("type" to 6))
        assertEquals("接收 1.5 KB\n发送 3.0 MB", host.call("flowInfo").value)
    }

    @Test
    fun budgetOfTheRunningModelOrFallbacks() {
        // With no model yet, bkInfo falls back to 100.00 and 0.00; once a model runs, bkInfo reads
        // from it.
        assertEquals("今日限额：￥100.00\n今日已花：￥0.00", host.call("bkInfo").value)
        assertEquals("今日限额：￥50.00\n今日已花：￥7.00", show("type" to 7, "dailyLimit" to "50.00", "consumedAmount" to "7.00"))
        assertEquals("今日限额：￥50.00\n今日已花：￥7.00", host.call("bkInfo").value)
    }
}
