/*
 * Bridges the "flutter_clock_plugin" method channel to the native clock window and to system
 * statistics. Attaching to the engine stores the application context and routes incoming calls to
 * onMethodCall. There, start and update build a ClockModel from the "json" argument and pass it to
 * PIPManager, and the info calls read values back. onStop sends an event the other way, to Dart.
 */
package com.example.keep_pets_flutter

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import org.json.JSONObject

class FlutterClockPlugin private constructor(): FlutterPlugin, MethodCallHandler {

    companion object {
        /**
         * The constructor is private, so every caller shares this lazily created instance and its
         * channel.
         */
        val instance: FlutterClockPlugin by lazy {
            FlutterClockPlugin()
        }
    }

    private var mContext: Context? = null
    private var channel : MethodChannel? = null
    private val TAG: String = "FlutterClockPlugin"

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        mContext = flutterPluginBinding.applicationContext
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_clock_plugin")
        // onStop and onDetachedFromEngine dereference channel with !!, so they throw if called
        // before this attach.
        channel!!.setMethodCallHandler(this)

    }


    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel!!.setMethodCallHandler(null)
    }

    fun onStop() {
        channel!!.invokeMethod("onStop", null)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when {
            call.method == "getInstallParams" -> {
                result.success("")
            }
            call.method == "start" -> {
                val argumentsMap = call.arguments as Map<*, *>
                val jsonObject = JSONObject(argumentsMap)
                val json = jsonObject.optJSONObject("json")
                // If the "json" entry is missing or not an object, no model is built, yet the call
                // still reports true.
                if (json != null) {
                    val model = ClockModel()
                    model.applyJson(json)
                    PIPManager.instance.start(model)
                }

                result.success(true)
            }
            call.method == "stop" -> {
                PIPManager.instance.stop()
                result.success(true)
            }
            call.method == "isActive" -> {
                result.success(PIPManager.instance.isActive())
            }
            call.method == "update" -> {
                val argumentsMap = call.arguments as Map<*, *>
                val jsonObject = JSONObject(argumentsMap)
                val json = jsonObject.optJSONObject("json")
                if (json != null) {
                    // Update builds a fresh model rather than changing the current one, so keys
                    // missing from the payload revert to applyJson's fallbacks.
                    val model = ClockModel()
                    model.applyJson(json)
                    PIPManager.instance.update(model)
                }
                result.success(true)
            }

            call.method == "ramInfo" -> {
                // Dart receives null if no context has been stored by an attach.
                result.success(mContext?.let { SystemInfo.getMemoryInfo(it) })
            }
            call.method == "cpuInfo" -> {
                // %.0f rounds to a whole number in the default locale, so 37.6 becomes "CPU: 38".
                result.success(String.format("CPU: %.0f", SystemInfo.getCpuUsage()))
            }
            call.method == "fpsInfo" -> {
                result.success(String.format("刷新率 %.0f", PIPManager.instance.fps))
            }
            call.method == "speedInfo" -> {
                result.success(PIPManager.instance.speed)
            }
            call.method == "flowInfo" -> {
                result.success(PIPManager.instance.getFlowInfo())
            }
            call.method == "bkInfo" -> {
                val model = PIPManager.instance.model
                // When no model is active these fall back to "100.00" and "0.00", matching
                // applyJson's defaults.
                val dailyLimit = model?.dailyLimit ?: "100.00"
                val consumedAmount = model?.consumedAmount ?: "0.00"
                result.success("今日限额：￥$dailyLimit\n今日已花：￥$consumedAmount")
            }
            else -> {
                result.notImplemented()
            }
        }
    }
}
