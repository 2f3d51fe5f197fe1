/*
 * Tests the helpers without a window or host. FPSUtil runs over a paused choreographer,
 * NetworkStatsHelper over an overridden NetworkStatsManager, and ClockModel.applyJson over raw
 * JSON; the byte and duration formatters are checked too.
 */
package com.example.keep_pets_flutter

import android.app.usage.NetworkStats
import android.app.usage.NetworkStatsManager
import android.os.Looper
import android.os.RemoteException
import java.time.Duration
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.util.ReflectionHelpers

/** The utilities and the rules that the clocks rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {

    @Test
    fun fpsMonitorReportsEachFrameUntilStopped() {
        // While paused, frames come only as the looper clock advances: here 1.4 s over 70 steps.
        ShadowChoreographer.setPaused(true)
        val rates = ArrayList<Float>()
        FPSUtil.startFPSMonitoring { rates.add(it) }
        repeat(70) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        FPSUtil.stopFPSMonitoring()
        assertTrue(rates.size > 50 && rates.any { it > 0 })
        val count = rates.size
        // 200 ms more after stopping must bring no new report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(count, rates.size)
    }

    /**
     * Answers with the given bucket, or throws RemoteException when it is null, to reach both
     * paths of getAllBytesWifi.
     */
    private fun stats(bucket: NetworkStats.Bucket?) =
        object : NetworkStatsManager(RuntimeEnvironment.getApplication(), null) {
            override fun querySummaryForDevice(type: Int, subscriberId: String?, start: Long, end: Long) =
                bucket ?: throw RemoteException()
        }

    @Test
    fun wifiBytesAreSentPlusReceivedOrMinusOne() {
        val bucket = NetworkStats.Bucket()
        // The bucket's byte fields are private, hence reflection. 3,000 + 500 = 3,500, and the
        // RemoteException gives -1.
        ReflectionHelpers.setField(bucket, "mRxBytes", 3000L)
        ReflectionHelpers.setField(bucket, "mTxBytes", 500L)
        assertEquals(3500L, NetworkStatsHelper(stats(bucket)).getAllBytesWifi())
        assertEquals(-1L, NetworkStatsHelper(stats(null)).getAllBytesWifi())
    }

    private fun model(json: String) = ClockModel().apply { applyJson(JSONObject(json)) }

    /**
     * The colour keys that applyJson requires, spliced into each object below.
     */
    private val colours = """"foregroundColor": "#000000", "backgroundColor": "#FFFFFF""""

    @Test
    fun applyJsonDefaultsAndFallbacks() {
        // Unknown type 9 falls back to TIME and size 7 to NORMAL. Missing keys give fontSize 16,
        // no millisecond colour, no image and the 100.00 and 0.00 budget.
        val model = model("""{"millisecondEnable": false, "type": 9, "size": 7, $colours}""")
        assertEquals(Type.TIME, model.type)
        assertEquals(ClockSize.NORMAL, model.size)
        assertEquals(16.0, model.fontSize, 0.0)
        assertNull(model.millisecondColor)
        assertNull(model.backgroundImage)
        assertEquals(listOf("100.00", "0.00"), listOf(model.dailyLimit, model.consumedAmount))
        assertEquals(ClockSize.MINI, model("""{"millisecondEnable": false, "size": 1, $colours}""").size)
        assertEquals(Type.BK, model("""{"millisecondEnable": false, "type": 7, $colours}""").type)
    }

    @Test
    fun applyJsonKeepsFontAndPlatformThatItIsNotGiven() {
        val model = model("""{"millisecondEnable": false, "font": {"fontFamily": "Monocraft"},
            "platform": {"name": "p", "ping": 30}, $colours}""")
        // A later object without font or platform leaves the earlier ones in place.
        model.applyJson(JSONObject("""{"millisecondEnable": true, $colours}"""))
        assertEquals("Monocraft", model.font?.fontFamily)
        assertEquals(30, model.platform?.ping)
    }

    @Test
    fun applyJsonErrors() {
        // A missing millisecondEnable throws JSONException and a bad colour throws
        // IllegalArgumentException, but an unparseable targetTime only leaves it null.
        assertThrows(JSONException::class.java) { model("{$colours}") }
        assertThrows(IllegalArgumentException::class.java) {
            model("""{"millisecondEnable": false, "foregroundColor": "nope", "backgroundColor": "#FFFFFF"}""")
        }
        assertNull(model("""{"millisecondEnable": false, "targetTime": "tomorrow", $colours}""").targetTime)
    }

    @Test
    fun sizeAndDurationFormats() {
        // Units are 1024-based: 1,536 is 1.5 KB, and Long.MAX_VALUE, just under 8 × 2^60, rounds
        // to 8.0 EB.
        assertEquals(listOf("0 B", "1.5 KB", "8.0 EB"),
            listOf(0L, 1536L, Long.MAX_VALUE).map { PIPManager.instance.formatFileSize(it) })
        // A negative speed shows as 0 Bps.
        assertEquals("0 Bps", NetWorkSpeedUtils(RuntimeEnvironment.getApplication()) {}.formatFileSize(-5))
        // A PIPActivity that was never started is enough for its formatters.
        val window = PIPActivity()
        // 90,061,567 ms is 25 h 1 min 1.567 s. Hours go past 24, and the fraction is cut to .5 and
        // .56, not rounded.
        val duration = Duration.ofMillis(90_061_567)
        assertEquals(listOf("25:01:01.5", "25:01:01.56", "25:01:01"), listOf(window.formatMillisDuration(duration),
            window.formatMillisDurationFull(duration), window.formatSecondDuration(duration)))
    }
}
