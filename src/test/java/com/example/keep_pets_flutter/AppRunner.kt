/*
 * Turns each line's arguments from org.json values into the maps, lists and nulls the channel
 * carries, sends the call, runs the app a second and prints the reply and the window text with
 * line breaks as " | ". At the end it leaves picture-in-picture, so the onStop sent back shows in
 * the last print.
 */
package com.example.keep_pets_flutter

import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start command (see README): runs the app under Robolectric and sends the channel calls of the
 * file named by -Dcalls, one JSON object a line, printing each reply and the window's text.
 */
@RunWith(RobolectricTestRunner::class)
class AppRunner {

    /**
     * Recursive, so nested objects and arrays convert too, and JSONObject.NULL becomes null: [1,
     * null] gives listOf(1, null).
     */
    private fun plain(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { plain(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }

    @Test
    fun run() {
        val host = AppHost()
        File(System.getProperty("calls")).readLines().filter { it.isNotBlank() }.forEach { line ->
            val call = JSONObject(line)
            val reply = host.call(call.getString("method"), plain(call.opt("arguments")))
            host.run()
            println("${call.getString("method")} -> ${reply.toString().replace("\n", " | ")}")
            println("  window: ${host.text?.toString()?.replace("\n", " | ") ?: "none"}")
        }
        host.window?.get()?.let { it.onPictureInPictureModeChanged(false, it.resources.configuration) }
        host.run()
        println("sent to the Flutter side: ${host.messenger.sentToFlutter}")
    }
}
