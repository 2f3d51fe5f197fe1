/*
 * Attaches the singleton channel plugin to each engine this activity configures, then records this
 * activity in PIPManager.
 */
package com.example.keep_pets_flutter

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity : FlutterActivity() {

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        flutterEngine.plugins.add(FlutterClockPlugin.instance)
        // PIPManager.start opens the picture-in-picture window from this activity.
        PIPManager.instance.mainContext = this
    }
}
