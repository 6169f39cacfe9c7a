/*
 * Hosts the Flutter UI and sends Google Play subscription purchases to Dart over the
 * "PrehabUtilsChannel" method channel. configureFlutterEngine must run first, because it creates
 * the billing client and the channel that every later step uses. Dart calls "queryPurchases", and
 * the activity then connects to billing and queries subscriptions. Query answers and live purchase
 * updates both go through invokePurchases, which calls back into Dart with "onPurchasesQueried".
 */
package com.nortezo.prehabapp

import android.content.Intent
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.google.android.gms.cast.framework.CastContext
import com.singular.flutter_sdk.SingularBridge
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity: FlutterFragmentActivity(), MethodChannel.MethodCallHandler{

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Also passes intents delivered to the running activity to the Singular SDK bridge.
        SingularBridge.onNewIntent(intent)
    }
    private var mMethodChannel: MethodChannel? = null
    private lateinit var billingClient: BillingClient
    /**
     * Receives purchase updates that the billing client reports outside explicit queries and sends
     * them down the same path as query results.
     */
    private val purchaseUpdateListener = PurchasesUpdatedListener { billingResult, list ->
        invokePurchases(billingResult, list)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        CastContext.getSharedInstance(applicationContext)
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        super.configureFlutterEngine(flutterEngine)
        billingClient = BillingClient.newBuilder(this.applicationContext)
            .setListener(purchaseUpdateListener)
            .enablePendingPurchases()
            .build()
        mMethodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "PrehabUtilsChannel")
            mMethodChannel!!.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "queryPurchases" -> {
                // Nothing is sent back through result here; the answer arrives later as a separate
                // "onPurchasesQueried" call from native code to Dart.
                queryPurchases()
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    private val purchaseResponseListener =
        PurchasesResponseListener { billingResult, purchases ->
            invokePurchases(billingResult, purchases)
        }

    private fun queryPurchases() {
        // A connection is opened on every query, and the query is sent once setup finishes
        // whatever its response code; invokePurchases then drops results whose code is not OK.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                billingClient.queryPurchasesAsync(
                    QueryPurchasesParams
                        .newBuilder()
                        .setProductType("subs")
                        .build(),
                    purchaseResponseListener
                )
            }

            override fun onBillingServiceDisconnected() {
                Log.d("Billing", "Disconnected")
            }
        })
    }

    private fun invokePurchases(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {
        try {
            runOnUiThread {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Each purchase is sent as its raw JSON string, so two active subscriptions
                    // arrive in Dart as a two-item list of strings.
                    val purchasesList = purchases!!.map { it.originalJson }
                    Log.d("Billing", purchasesList.toString())
                    mMethodChannel!!.invokeMethod("onPurchasesQueried", purchasesList)
                }
            }
        } catch (e: Exception) {
            Log.d("Billing", "Exception: $e")
            // On failure the same method receives a String instead of a list, so Dart must accept
            // both argument types.
            mMethodChannel!!.invokeMethod("onPurchasesQueried", "Exception: $e")
        }
    }
}
