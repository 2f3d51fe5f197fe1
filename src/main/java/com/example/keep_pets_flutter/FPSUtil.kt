/*
 * Measures frame rate by counting Choreographer frame callbacks and reporting the average about
 * once per second. startFPSMonitoring registers a callback that reposts itself, feeds each frame
 * into getFPS and passes the result on. stopFPSMonitoring removes that callback. The counters are
 * shared object state and are not reset on stop.
 */
package com.example.keep_pets_flutter

import android.view.Choreographer

object FPSUtil {


    private var lastFrameTimeNanos: Long = 0
    private var frameCount: Int = 0

    private const val NANOS_IN_ONE_SECOND = 1_000_000_000.0

    // 当前注册的帧回调
    private var frameCallback: Choreographer.FrameCallback? = null

    /**
     * Returns 0 until at least a second has passed since the last report. After that it returns
     * frames counted divided by elapsed seconds, so 59 counted calls over 1.0e9 ns give 59.0; the
     * reporting call itself is not counted.
     */
    fun getFPS(): Float {
        val currentTimeNanos: Long = System.nanoTime()
        if (lastFrameTimeNanos == 0L) {
            lastFrameTimeNanos = currentTimeNanos
        }
        val elapsedTimeNanos: Long = currentTimeNanos - lastFrameTimeNanos
        if (elapsedTimeNanos >= NANOS_IN_ONE_SECOND) {
            val fps: Float = (frameCount * NANOS_IN_ONE_SECOND / elapsedTimeNanos.toFloat()).toFloat()
            frameCount = 0
            lastFrameTimeNanos = currentTimeNanos
            return fps
        } else {
            frameCount++
            return 0f
        }
    }



    // 开始实时监听
    fun startFPSMonitoring(callback: (Float) -> Unit) {
        // Clearing first ensures only one callback stays registered. Because
        // Choreographer.getInstance is per thread, start and stop must run on the same Looper
        // thread.
        stopFPSMonitoring()
        val choreographer = Choreographer.getInstance()
        val frameCallback = object : Choreographer.FrameCallback {
            override fun doFrame(frameTimeNanos: Long) {
                val fps: Float = getFPS()
                callback(fps)
                choreographer.postFrameCallback(this) // 继续监听下一个帧
            }
        }
        this.frameCallback = frameCallback
        choreographer.postFrameCallback(frameCallback)
    }

    // 停止监听
    fun stopFPSMonitoring() {
        frameCallback?.let { Choreographer.getInstance().removeFrameCallback(it) }
        frameCallback = null
    }
}
