/*
 * Holds the one shared state behind the picture-in-picture window: the current model, the running
 * activity, the launching context, and the fps and speed readings that the activity polls on each
 * tick. start launches PIPActivity with aspect-ratio extras chosen from the model's size. Then,
 * 300 ms later, it pushes the model to the activity if the activity has registered. update swaps
 * the model and turns the FPS watcher and speed monitor on or off to match its type. stop finishes
 * the activity and clears it, which lets start run again.
 */
package com.example.keep_pets_flutter

import android.content.Context
import android.content.Intent
import android.net.TrafficStats
import android.os.Handler
import android.os.Looper
import kotlin.math.log10
import kotlin.math.pow

/// 使用单利模式保证只有一个画中画
class PIPManager private constructor() {

    /**
     * Set by PIPActivity.onCreate and cleared by stop. While it is non-null, start does nothing.
     */
    var activity: PIPActivity? = null

    var model: ClockModel? = null

    /**
     * Must be set before start or mainActivityToFront; otherwise neither one starts an activity.
     */
    var mainContext: Context? = null

    var network: NetWorkSpeedUtils? = null

    var fps = 0f

    val fpsWatcher: FPSWatcher = FPSWatcher.get()

    var speed: String = ""

    fun mainActivityToFront() {
        Handler(Looper.getMainLooper()).postDelayed({
            mainContext?.let {
                // Starting the context's own class with REORDER_TO_FRONT brings a running instance
                // forward instead of creating another. The start is delayed by one second.
                it.startActivity(Intent(it, it.javaClass).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
            }
        }, 1000)

    }

    fun start(model: ClockModel) {
        if (activity != null) return
        this.model = model
        mainContext?.let {
            val intent = Intent(it, PIPActivity::class.java)
            // NORMAL gives 300:150, a 2:1 ratio, MINI 239:100, a 2.39:1 ratio, and PORTRAIT 150:150,
            // a 1:1 ratio.
            if (model.size == ClockSize.NORMAL) {
                intent.putExtra("rwidth", 300)
                intent.putExtra("rheight", 150)
            } else if (model.size == ClockSize.MINI) {
                intent.putExtra("rwidth", 239)
                intent.putExtra("rheight", 100)
            } else if (model.size == ClockSize.PORTRAIT) {
                intent.putExtra("rwidth", 150)
                intent.putExtra("rheight", 150)
            }
            // activity创建出来时使用 PIPManager.instance.model 使用当前 model
            it.startActivity(intent)
        }
        // If the activity has not registered within 300 ms, this does nothing, and the activity's
        // own delayed read of model covers that case.
        Handler(Looper.getMainLooper()).postDelayed({
            activity?.useModel(model)
        }, 300)
    }

    fun stop() {
        activity?.finish()
        activity = null
    }

    fun isActive(): Boolean {
        return activity != null;
    }

    fun update(model: ClockModel) {
        this.model = model
        activity?.useModel(model)

        if (model.type == Type.FPS) {
            fpsWatcher.start()
            // The stored value is one less than the watcher reports; for example, 61 becomes 60.
            fpsWatcher.addWatcher { fps -> this.fps = fps.toFloat() - 1 }
        } else {
            fpsWatcher.stop()
        }

        if (model.type == Type.SPEED) {
            mainContext?.let {
                network?.stopShowNetSpeed()
                // A new monitor replaces the previous one each time, so only one of them writes
                // into speed.
                network = NetWorkSpeedUtils(it) { speed -> this.speed = speed }
                network?.startShowNetSpeed()
            }
        } else {
            network?.stopShowNetSpeed()
        }
    }

    fun getFlowInfo(): String {
        try {
            val received = TrafficStats.getTotalRxBytes()
            val sent = TrafficStats.getTotalTxBytes()
            val builder = StringBuilder()
            builder.append("接收")
                .append(" ")
                .append(formatFileSize(received))
                .append("\n")
                .append("发送")
                .append(" ")
                .append(formatFileSize(sent))
            return builder.toString()
        } catch (e: Exception) {
        }

        // Any exception while reading the counters yields "--".
        return "--"
    }

    fun formatFileSize(size: Long): String {
        if (size <= 0) return "0 B"

        val units = arrayOf("B", "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB")
        // digitGroups is the base-1024 exponent. For example, 1536 bytes gives log10(1536) /
        // log10(1024) ≈ 1.06, so the exponent is 1 and the result is 1536 / 1024 = 1.5 KB.
        val digitGroups = (log10(size.toDouble()) / log10(1024.0)).toInt()

        // 格式化数字：保留一位小数
        val formattedSize = size / 1024.0.pow(digitGroups)

        return String.format("%.1f %s", formattedSize, units[digitGroups])
    }


    companion object {

        /**
         * Created lazily on first access. Kotlin's lazy is synchronized by default, so every
         * caller gets the same instance.
         */
        val instance: PIPManager by lazy {
            PIPManager()
        }
    }
}
