package com.example.keep_pets_flutter

import android.app.ActivityManager
import android.content.Context
import java.io.File

object SystemInfo {

    fun getMemoryInfo(context: Context): String {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        return if (activityManager != null) {
            val memoryInfo = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(memoryInfo)
            val totalMemory = memoryInfo.totalMem
            val availableMemory = memoryInfo.availMem
            val usedMemory = totalMemory - availableMemory
            "已用 ${formatSize(usedMemory)}\n可用 ${formatSize(availableMemory)}"
        } else {
            "无法获取内存信息"
        }
    }

    private fun formatSize(size: Long): String {
        val units = arrayOf("B", "KB", "MB", "GB")
        var unitIndex = 0
        var sizeInUnit = size.toDouble()
        // Strict > keeps exactly 1024 as "1024.0 B", and the index stops at GB. Example:
        // 3221225472 bytes becomes "3.0 GB".
        while (sizeInUnit > 1024 && unitIndex < units.size - 1) {
            sizeInUnit /= 1024
            unitIndex++
        }
        // Formats with the default locale, so the decimal separator may be a comma.
        return String.format("%.1f %s", sizeInUnit, units[unitIndex])
    }

    private var lastTotal = 0L
    private var lastBusy = 0L
    private var cpuUsage = 0.0

    /**
     * Busy share of CPU time in percent since the previous reading, from the first line of
     * /proc/stat (user nice system idle iowait irq softirq steal); the last value while no time
     * has passed, 0 where the counters can't be read.
     */
    fun getCpuUsage(): Double {
        try {
            val times = File("/proc/stat").bufferedReader().use { it.readLine() }
                .trim().split(Regex("\\s+")).drop(1).take(8).map { it.toLong() }
            val total = times.sum()
            val busy = total - times[3] - times[4]
            if (total > lastTotal) {
                cpuUsage = (busy - lastBusy) * 100.0 / (total - lastTotal)
                lastTotal = total
                lastBusy = busy
            }
        } catch (e: Exception) {
        }
        return cpuUsage
    }
}
