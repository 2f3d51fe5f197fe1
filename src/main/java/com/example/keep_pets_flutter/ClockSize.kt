/*
 * Maps the integer size codes 0 to 2 to clock layouts, and fromInt returns null for any other
 * code.
 */
package com.example.keep_pets_flutter

enum class ClockSize(val value: Int) {
    NORMAL(0),      // 标准
    MINI(1),        // 紧凑
    PORTRAIT(2);    // 竖屏
    
    companion object {
        fun fromInt(value: Int): ClockSize? {
            return values().find { it.value == value }
        }
    }
}
