/*
 * Holds the settings for one clock display and fills them from a JSON object. applyJson overwrites
 * most fields in place and falls back to defaults for missing keys. The font and platform fields
 * are replaced only when their nested objects are present. parseDateString turns the target-time
 * text into a Date. The plugin creates a model with constructor defaults and then calls applyJson
 * on it before handing it on.
 */
package com.example.keep_pets_flutter

import android.graphics.Color
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject

/**
 * Constructor defaults apply only until applyJson runs. applyJson scales fontSize by 0.8, so an
 * incoming 25.0 becomes 20.0 and a missing key gives 16.0 rather than the 10.0 set here.
 */
class ClockModel(
    // 类型
    var type: Type = Type.TIME,

    // 是否启用毫秒显示
    var millisecondEnable: Boolean = true,

    // 毫秒样式
    var millisecondStyleFull: Boolean = false,

    // 毫秒颜色
    var millisecondColor: Color? = null,
    
    // 显示尺寸
    var size: ClockSize = ClockSize.NORMAL,
    
    // 灵动岛悬停效果
    var dynamicIsland: Boolean = false,
    
    // 目标时间
    var targetTime: Date? = null,
    
    // 字体样式
    var font: ClockFont? = null,

    // 字体大小
    var fontSize: Double = 10.0,

    // 字体颜色
    var foregroundColor: Color = Color.valueOf(Color.BLACK), // 旧版系统需要注意兼容

    // 背景颜色
    var backgroundColor: Color = Color.valueOf(Color.WHITE),
    
    // 背景图片（可选）
    var backgroundImage: String? = null,
    
    // 平台数据
    var platform: Platform? = null,
    
    // 时间戳偏移
    var timeOffset: Int = 0,

    // 倒计时提醒
    var countdownReminder: Boolean = false,

    var secondSound: Boolean = false,

    var closeButtonHidden: Boolean = false,
    
    // 定投相关
    var dailyLimit: String = "100.00",  // 今日限额
    var consumedAmount: String = "70.00"  // 今日已花
) {

    /**
     * 将 JSON 对象中的数据写入当前 ClockModel
     *
     * @param obj 符合键名要求的 JSON 对象
     */
    fun applyJson(obj: JSONObject) {
        // type
        this.type = Type.fromInt(obj.optInt("type")) ?: Type.TIME

        // millisecondEnable
        this.millisecondEnable = obj.getBoolean("millisecondEnable")

        // 毫秒样式
        if (!obj.isNull("millisecondStyleFull")) {
            // isNull is true for both a missing key and a JSON null, so in either case the current
            // style is kept instead of being reset.
            millisecondStyleFull = obj.getBoolean("millisecondStyleFull")
        }

        // millisecondColor
        val msColorStr = if (obj.isNull("millisecondColor")) null else obj.getString("millisecondColor")
        // parseColor reads forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for text it cannot read. A missing or null key clears the
        // color.
        this.millisecondColor = msColorStr?.let { Color.valueOf(Color.parseColor(it)) }

        // size (尺寸)
        this.size = ClockSize.fromInt(obj.optInt("size")) ?: ClockSize.NORMAL
        
        // targetTime (目标时间，格式: "yyyy-MM-dd HH:mm:ss")
        val targetTimeStr = obj.optString("targetTime", "")
        // A missing or empty value clears targetTime, and text that does not match the pattern
        // also ends up null through parseDateString.
        targetTime = if (targetTimeStr.isNotEmpty()) {
            parseDateString(targetTimeStr, "yyyy-MM-dd HH:mm:ss")
        } else {
            null
        }
        
        // font（字体样式）
        val fontJson = obj.optJSONObject("font")
        // Without a font object the existing font is kept, so a fresh model stays at null. Missing
        // sizes inside the object default to 20.0 and 10.0.
        if (fontJson != null) {
            font = ClockFont(
                fontFamily = fontJson.optString("fontFamily"),
                path = fontJson.optString("path"),
                preview = fontJson.optString("preview"),
                normalSize = fontJson.optDouble("normalSize", 20.0),
                miniSize = fontJson.optDouble("miniSize", 10.0)
            )
        }
        
        // fontSize (乘以 0.8)
        fontSize = obj.optDouble("fontSize", 20.0) * 0.8

        // foregroundColor
        foregroundColor = Color.valueOf(Color.parseColor(obj.optString("foregroundColor")))
        // backgroundColor
        backgroundColor = Color.valueOf(Color.parseColor(obj.optString("backgroundColor")))
        
        // backgroundImage（可选）
        backgroundImage = if (obj.isNull("backgroundImage")) null else obj.optString("backgroundImage")

        // platform (平台数据)
        val platformJson = obj.optJSONObject("platform")
        // As with font, platform is replaced only when the nested object exists, and a missing
        // ping becomes 0.
        if (platformJson != null) {
            platform = Platform(
                icon = platformJson.optString("icon"),
                name = platformJson.optString("name"),
                id = platformJson.optString("id"),
                api = platformJson.optString("api"),
                ping = platformJson.optInt("ping", 0)
            )
        }
        
        // timeOffset (时间戳偏移)
        timeOffset = obj.optInt("timeOffset", 0)

        // 倒计时提醒
        countdownReminder = obj.optBoolean("countdownReminder", false)

        // secondSound and closeButtonHidden both fall back to false when absent.
        secondSound = obj.optBoolean("secondSound", false)

        closeButtonHidden = obj.optBoolean("closeButtonHidden", false)


        // Both amounts stay as the strings sent. A missing consumedAmount becomes "0.00" here,
        // while the constructor default is "70.00".
        dailyLimit = obj.optString("dailyLimit", "100.00")
        consumedAmount = obj.optString("consumedAmount", "0.00")


    }
    
    /**
     * 解析日期字符串
     */
    fun parseDateString(dateString: String, pattern: String): Date? {
        // A new SimpleDateFormat is built on each call using the device's default locale. Only
        // ParseException is caught and turned into null.
        return try {
            val dateFormat = SimpleDateFormat(pattern, Locale.getDefault())
            dateFormat.parse(dateString)
        } catch (e: ParseException) {
            null
        }
    }
}
