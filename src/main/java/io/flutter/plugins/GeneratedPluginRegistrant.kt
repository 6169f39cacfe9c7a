/* Registers the app's Flutter plugins with the engine. */
package io.flutter.plugins

import com.example.ad_identifiers.AdIdentifiersPlugin
import io.flutter.embedding.engine.FlutterEngine

object GeneratedPluginRegistrant {
    fun registerWith(flutterEngine: FlutterEngine) {
        flutterEngine.plugins.add(AdIdentifiersPlugin())
    }
}
