package com.example.keep_pets_flutter

import android.app.ActivityManager
import android.content.Context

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

    fun getCpuUsage(): Double {
        // 简化实现，具体CPU使用率获取较为复杂
        return 0.0
    }
}
