/* Stand-in for Flutter's engine: no Dart runs here. It holds the messenger of its Dart executor
 * and attaches each plugin added to it with the application context and that messenger. */
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine(context: Context) {

    class DartExecutor {
        val binaryMessenger = BinaryMessenger()
    }

    class Plugins(private val binding: FlutterPlugin.FlutterPluginBinding) {
        fun add(plugin: FlutterPlugin) = plugin.onAttachedToEngine(binding)
    }

    val dartExecutor = DartExecutor()
    val plugins = Plugins(FlutterPlugin.FlutterPluginBinding(context.applicationContext, dartExecutor.binaryMessenger))
}
