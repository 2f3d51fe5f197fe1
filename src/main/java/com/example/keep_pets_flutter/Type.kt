/*
 * Kinds of read-out the window shows, keyed by the number a model's JSON type carries, such as 7
 * for BK.
 */
package com.example.keep_pets_flutter

enum class Type(val value: Int) {
    TIME(0),        // 时钟
    COUNTDOWN(1),   // 倒计时
    RAM(2),         // 内存
    CPU(3),         // CPU占用率
    FPS(4),         // 刷新率
    SPEED(5),       // 网速
    FLOW(6),        // 流量
    BK(7);          // 定投

    companion object {
        /**
         * Returns null for unknown codes, and callers fall back to TIME.
         */
        fun fromInt(value: Int): Type? {
            // A linear search over the constants.
            return values().find { it.value == value }
        }
    }
}
