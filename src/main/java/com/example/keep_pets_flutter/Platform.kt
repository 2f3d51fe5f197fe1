/*
 * Holds one platform's icon, name, id, API address and ping delay as mutable properties.
 */
package com.example.keep_pets_flutter

/**
 * This is a plain class, not a data class, so equality compares references.
 */
class Platform(
    /**
     * 图标url
     */
    var icon: String?,
    /**
     * 名称
     */
    var name: String?,
    /**
     * id
     */
    var id: String?,
    /**
     * api地址
     */
    var api: String?,
    /**
     * 延迟
     */
    var ping: Int = 0
)
