/* Stand-in for Play services' advertising-ID client, which needs Play services on a device: this
 * device's advertising ID is a random UUID made once. */
package com.google.android.gms.ads.identifier

import android.content.Context
import java.util.UUID

object AdvertisingIdClient {
    class Info(val id: String)

    private val info = Info(UUID.randomUUID().toString())

    fun getAdvertisingIdInfo(context: Context) = info
}
