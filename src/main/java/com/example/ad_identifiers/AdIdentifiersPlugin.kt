/* The ad_identifiers Flutter plugin: answers "getAndroidIdentifiers" on the "ad_identifiers"
 * channel through Identifiers. */
package com.example.ad_identifiers

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class AdIdentifiersPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {

    /**
     * Assigned in onAttachedToEngine before the handler is registered, so every call that reaches
     * onMethodCall finds it set.
     */
    private lateinit var applicationContext: Context

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        applicationContext = binding.applicationContext
        // The messenger routes each call on the "ad_identifiers" name to onMethodCall.
        MethodChannel(binding.binaryMessenger, "ad_identifiers").setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "getAndroidIdentifiers") {
            // A new Identifiers is built for each call and is handed result to answer with.
            Identifiers(applicationContext).getAndroidIdentifiers(result)
        } else {
            // Any other method name, such as getIdfa in the test, gets notImplemented.
            result.notImplemented()
        }
    }
}
