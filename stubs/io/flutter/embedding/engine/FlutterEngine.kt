// Stand-in for the Flutter engine (not served by any registry here): it holds the messenger that
// the Flutter side's calls come through, and attaches and detaches plugins.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine(context: Context) {

    private val applicationContext: Context = context.applicationContext

    val binaryMessenger = BinaryMessenger()

    val plugins = Plugins()

    inner class Plugins {
        private val attached = ArrayList<FlutterPlugin>()

        // A plugin added twice is attached twice here; Flutter ignores a second plugin of the same
        // class.
        fun add(plugin: FlutterPlugin) {
            attached.add(plugin)
            plugin.onAttachedToEngine(binding())
        }

        internal fun removeAll() {
            attached.forEach { it.onDetachedFromEngine(binding()) }
            attached.clear()
        }
    }

    private fun binding() = FlutterPlugin.FlutterPluginBinding(applicationContext, binaryMessenger)

    /** Detaches every plugin, as the engine does when it is destroyed. */
    fun destroy() = plugins.removeAll()
}
