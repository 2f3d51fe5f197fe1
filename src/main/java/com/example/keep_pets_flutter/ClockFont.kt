package com.example.keep_pets_flutter

/**
 * The font that the Flutter side chose; PIPActivity picks the typeface by fontFamily.
 */
class ClockFont(
    /**
     * 字体名称
     */
    var fontFamily: String?,
    /**
     * 字体路径
     */
    var path: String?,
    /**
     * 预览图
     */
    var preview: String?,
    /**
     * 标准尺寸字号
     */
    var normalSize: Double = 20.0,
    /**
     * 紧凑尺寸字号
     */
    var miniSize: Double = 10.0
)
