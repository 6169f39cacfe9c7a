/* Stand-in for Google Play Billing: no store here. It answers as the store does for an account
 * that bought nothing: setup finishes OK and a query answers OK with no purchases. Only tests
 * add to purchases or deliver an update to the listener of the newest client. */
package com.android.billingclient.api

import android.content.Context

class BillingResult(val responseCode: Int)

class Purchase(val originalJson: String)

class QueryPurchasesParams(val productType: String) {
    class Builder {
        private var productType = ""
        fun setProductType(productType: String) = apply { this.productType = productType }
        fun build() = QueryPurchasesParams(productType)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

class BillingClient {

    object BillingResponseCode {
        const val OK = 0
    }

    class Builder {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun enablePendingPurchases() = this
        fun build() = BillingClient().also { updates = listener }
    }

    fun startConnection(listener: BillingClientStateListener) =
        listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))

    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) =
        listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), purchases.toList())

    companion object {
        val purchases = mutableListOf<Purchase>()
        var updates: PurchasesUpdatedListener? = null
        fun newBuilder(context: Context) = Builder()
    }
}
