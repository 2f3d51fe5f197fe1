/*
 * Shows a short readout inside a picture-in-picture window and refreshes it on a repeating timer.
 * onCreate enters picture-in-picture with the ratio taken from the launching intent and registers
 * itself with PIPManager. Half a second later it applies the manager's current model through
 * useModel, which restyles the views and restarts the timer at 45 ms. Each timer tick calls tick,
 * which picks the text by the model's type: wall time or a countdown built from the
 * offset-adjusted clock, or values read from SystemInfo and PIPManager. Leaving picture-in-picture
 * cancels the timer and finishes the activity, and onDestroy stops the plugin and the manager.
 */
package com.example.keep_pets_flutter

import android.app.PictureInPictureParams
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Rational
import android.util.TypedValue
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.squareup.picasso.Picasso

import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

class PIPActivity : AppCompatActivity() {

    /**
     * Set only through useModel. While it is null, tick matches no type and leaves the text
     * unchanged, and the time readouts treat the offset as zero.
     */
    var model: ClockModel? = null

    private lateinit var textView: TextView
    private lateinit var imageView: ImageView

    /**
     * Hours, minutes and seconds are always two digits, so the output is always eight characters.
     * That is why the millisecond spans in both readouts start at index 8.
     */
    private val dateFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

    /**
     * Only one timer runs at a time. startTimer cancels the previous one, and the field is cleared
     * when picture-in-picture ends or the activity is destroyed.
     */
    private var countDownTimer: CountDownTimer? = null

    fun useModel(model: ClockModel) {
        // Both PIPManager and the delayed callback in onCreate can call this late, so the call is
        // ignored once the activity is finishing or destroyed.
        if (isFinishing || isDestroyed) return
        this.model = model
        // Restarting the timer here makes a new model show within one 45 ms interval.
        startTimer(45)
        imageView.setBackgroundColor(model.backgroundColor.toArgb())

        // With no background image, a fixed remote picture is loaded. The colour set above stays
        // as the view's background.
        if (model.backgroundImage == null) {
            Picasso.get()
                .load("https://images.example/FloatingClock/newBkg/bkg4.png")
                .into(imageView)
        } else {
            Picasso.get()
                .load(model.backgroundImage)
                .into(imageView)
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, model.fontSize.toFloat())
        textView.setTextColor(model.foregroundColor.toArgb())

        // Only four family names map to bundled fonts. Any other name, or no font, sets the
        // typeface to null, and the TextView then uses its default.
        var font: Typeface? = null
        if (model.font?.fontFamily == "JetBrains Mono") {
            font = resources.getFont(R.font.jet_brains_mono_regular_2)
        } else if (model.font?.fontFamily == "Monocraft") {
            font = resources.getFont(R.font.monocraft)
        } else if (model.font?.fontFamily == "Numero 10 Clean") {
            font = resources.getFont(R.font.numero_10_clean)
        } else if (model.font?.fontFamily == "opensticks") {
            font = resources.getFont(R.font.opensticks)
        }
        textView.typeface = font

    }

    fun tick() {
        if (isFinishing || isDestroyed) return
        // Each branch reads a fresh value on every tick. A type not listed here, or a null model,
        // leaves the previous text showing.
        if (model?.type == Type.TIME) {
            textView.text = getCurrentTimeUsingSimpleDateFormat()
        } else if (model?.type == Type.COUNTDOWN) {
            textView.text = getCountdownUsingSimpleDateFormat()
        } else if (model?.type == Type.RAM) {
            textView.text = SystemInfo.getMemoryInfo(this)
        } else if (model?.type == Type.CPU) {
            textView.text = String.format("CPU占用率 %.0f", SystemInfo.getCpuUsage())
        } else if (model?.type == Type.FPS) {
            textView.text = String.format("刷新率 %.0f", PIPManager.instance.fps)
        } else if (model?.type == Type.SPEED) {
            textView.text = PIPManager.instance.speed
        } else if (model?.type == Type.FLOW) {
            textView.text = PIPManager.instance.getFlowInfo()
        } else if (model?.type == Type.BK) {
            // When the manager has no model, the fallbacks 100.00 and 0.00 are shown.
            textView.text =
                "今日限额：￥" + (PIPManager.instance.model?.dailyLimit
                    ?: "100.00") + "\n今日已花：￥" + (PIPManager.instance.model?.consumedAmount ?: "0.00")
        }
    }

    fun startTimer(interval: Long) {
        countDownTimer?.cancel()
        // A Long.MAX_VALUE duration means the timer in practice never finishes, so onFinish is
        // empty and the timer stops only through cancel.
        countDownTimer = object : CountDownTimer(Long.MAX_VALUE, interval) {
            override fun onTick(millisUntilFinished: Long) {
                tick()
            }

            override fun onFinish() {

            }
        }
        countDownTimer?.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pipactivity)

        // don't forget to assign activity
        PIPManager.instance.activity = this

        textView = findViewById(R.id.textView)
        imageView = findViewById(R.id.imageView)

        // An absent extra gives the 2:1 default. The platform rejects ratios outside 1:2.39 to
        // 2.39:1.
        val width = intent.getIntExtra("rwidth", 2)
        val height = intent.getIntExtra("rheight", 1)
        val params =
            PictureInPictureParams.Builder().setAspectRatio(Rational(width, height)).build()
        enterPictureInPictureMode(params)

        // The model is applied 500 ms after creation rather than at once. If the manager has no
        // model by then, no timer starts here.
        Handler(Looper.getMainLooper()).postDelayed({

            PIPManager.instance.model?.let { model ->
                useModel(model)
            }

        }, 500)
    }

    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // When the window leaves picture-in-picture, the timer stops at once. The activity
        // finishes 500 ms later unless it is already finishing or destroyed.
        if (!isInPictureInPictureMode) {
            countDownTimer?.cancel()
            countDownTimer = null

            Handler(Looper.getMainLooper()).postDelayed({
                if (!isFinishing && !isDestroyed) {
                    finish()
                }
            }, 500)
        }
    }

    override fun onDestroy() {
        countDownTimer?.cancel()
        countDownTimer = null
        Handler(Looper.getMainLooper()).removeCallbacksAndMessages(null)
        FlutterClockPlugin.instance.onStop()
        // stop finishes this activity again and clears the manager's reference. After that,
        // isActive reports false and start can launch a new window.
        PIPManager.instance.stop()
        super.onDestroy()
    }

    private fun getCurrentTimeUsingSimpleDateFormat(): CharSequence {
        // The displayed instant is the device clock in milliseconds plus the model's time offset
        // and, when a platform is set, its ping.
        var currentTime = Date().time + (model?.timeOffset ?: 0)
        if (model?.platform != null) {
            currentTime += model?.platform?.ping!!.toLong()
        }
        if (model?.millisecondEnable == true) {
            if (model?.millisecondStyleFull == true) {
                // For example, at 12:34:56.789 the text is 12:34:56.78, because 789 / 10 = 78. The
                // span over 8..11 colours the dot and both digits.
                val str = dateFormat.format(Date(currentTime)) + String.format(".%02d", currentTime % 1000 / 10)
                val span = SpannableStringBuilder(str)
                model?.millisecondColor?.toArgb()?.let {
                    ForegroundColorSpan(it)
                }?.let {
                    span.setSpan(it, 8, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                return span
            } else {
                // Tenths only: 789 ms gives .7, and the span over 8..10 colours the dot and one
                // digit.
                val str = dateFormat.format(Date(currentTime)) + String.format(".%01d", currentTime % 1000 / 100)
                val span = SpannableStringBuilder(str)
                model?.millisecondColor?.toArgb()?.let {
                    ForegroundColorSpan(
                        it
                    )
                }?.let {
                    span.setSpan(it, 8, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                return span
            }
        } else {
            return dateFormat.format(Date(currentTime))
        }
    }

    private fun getCountdownUsingSimpleDateFormat(): CharSequence {
        // Without a target time, the countdown shows an empty string.
        val target = model?.targetTime ?: return ""
        var currentTime = (Date().time) + (model?.timeOffset ?: 0)
        if (model?.platform != null) {
            currentTime += model?.platform?.ping!!.toLong()
        }
        val current = Date(currentTime)
        var duration = Duration.between(current.toInstant(), target.toInstant())
        // Once the target has passed, the readout stays at all zeros instead of showing a negative
        // time.
        if (duration.isNegative) {
            duration = Duration.ZERO
        }
        if (model?.millisecondEnable == true) {
            if (model?.millisecondStyleFull == true) {
                val str = formatMillisDurationFull(duration)
                val span = SpannableStringBuilder(str)
                model?.millisecondColor?.toArgb()?.let {
                    ForegroundColorSpan(
                        it
                    )
                }?.let {
                    span.setSpan(it, 8, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                return span
            } else {
                val str = formatMillisDuration(duration)
                val span = SpannableStringBuilder(str)
                model?.millisecondColor?.toArgb()?.let {
                    ForegroundColorSpan(
                        it
                    )
                }?.let {
                    span.setSpan(it, 8, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                return span
            }
        } else {
            return formatSecondDuration(duration)
        }
    }

    fun formatMillisDuration(duration: Duration): String {
        // Hours are not wrapped at 24. For example, 90061500 ms gives "25:01:01.5" here and
        // "25:01:01.50" in formatMillisDurationFull.
        val hours = duration.toHours()
        val minutes = duration.toMinutes() % 60
        val seconds = duration.seconds % 60
        val fraction = duration.toMillis() % 1000 / 100 // 0.1秒精度
        return String.format("%02d:%02d:%02d.%01d", hours, minutes, seconds, fraction)
    }

    fun formatMillisDurationFull(duration: Duration): String {
        val hours = duration.toHours()
        val minutes = duration.toMinutes() % 60
        val seconds = duration.seconds % 60
        val fraction = duration.toMillis() % 1000 / 10 // 0.01秒精度
        return String.format("%02d:%02d:%02d.%02d", hours, minutes, seconds, fraction)
    }

    /**
     * Drops any fraction, so 90061500 ms shows 25:01:01.
     */
    fun formatSecondDuration(duration: Duration): String {
        val hours = duration.toHours()
        val minutes = duration.toMinutes() % 60
        val seconds = duration.seconds % 60
        return String.format("%02d:%02d:%02d", hours, minutes, seconds)
    }
}
