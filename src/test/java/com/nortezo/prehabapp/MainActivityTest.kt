/*
 * Robolectric tests of MainActivity's channels and intents. JUnit makes a new instance per test,
 * so each test gets a fresh activity. Each test sends calls on PrehabUtilsChannel in Dart's place
 * and reads what Kotlin sent back from the messenger's toDart list. Purchases and updates enter
 * through BillingClient's companion, which is shared across tests.
 */
package com.nortezo.prehabapp

import android.content.Intent
import android.net.Uri
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.singular.flutter_sdk.SingularBridge
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val messenger = activity.get().flutterEngine!!.dartExecutor.binaryMessenger
    private val purchase = Purchase("""{"productId":"prehab_monthly"}""")

    @Test
    fun queryPurchasesSendsEachPurchasesJsonAndOtherMethodsAreNotImplemented() {
        messenger.fromDart("PrehabUtilsChannel", "queryPurchases")
        // purchases lives in the companion and is seen by every client, so it is cleared in
        // finally to keep later tests unaffected.
        BillingClient.purchases += purchase
        try {
            messenger.fromDart("PrehabUtilsChannel", "queryPurchases")
        } finally {
            BillingClient.purchases.clear()
        }
        // The first query, made before any purchase, sends an empty list; the second sends that
        // purchase's JSON.
        assertEquals(
            listOf(MethodCall("onPurchasesQueried", emptyList<String>()), MethodCall("onPurchasesQueried", listOf(purchase.originalJson))),
            messenger.toDart)
        assertEquals("notImplemented", messenger.fromDart("PrehabUtilsChannel", "consume").value)
    }

    @Test
    fun liveUpdatesReachDartOnlyWhenOkAndFailuresAsTheirException() {
        // updates holds the listener of the most recently built client, here the activity's.
        val updates = BillingClient.updates!!
        updates.onPurchasesUpdated(BillingResult(BillingClient.BillingResponseCode.OK), listOf(purchase))
        // Response code 1 is not OK, so nothing reaches Dart; the OK update with a null list
        // arrives as the exception text.
        updates.onPurchasesUpdated(BillingResult(1), listOf(purchase))
        updates.onPurchasesUpdated(BillingResult(BillingClient.BillingResponseCode.OK), null)
        assertEquals(
            listOf(listOf(purchase.originalJson), "Exception: java.lang.NullPointerException"),
            messenger.toDart.map { it.arguments })
    }

    @Test
    fun newIntentGoesToSingular() {
        val link = Uri.parse("https://prehab.example/invite/42")
        // The assertion expects the intent's data to end up in SingularBridge.link.
        activity.newIntent(Intent(Intent.ACTION_VIEW, link))
        assertEquals(link, SingularBridge.link)
    }
}
