/*
 * Robolectric test that builds a MainActivity, whose engine attaches the plugin, then calls the
 * ad_identifiers channel in Dart's place. It waits for the answer, then checks it against
 * AdvertisingIdClient's ID and the ANDROID_ID set here, and checks that an unknown method is not
 * implemented.
 */
package com.example.ad_identifiers

import android.os.Looper.getMainLooper
import android.provider.Settings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.nortezo.prehabapp.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdIdentifiersPluginTest {

    @Test
    fun answersTheAdvertisingIdAndTheAndroidId() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "5a1e7c0ffee")
        val messenger = activity.flutterEngine!!.dartExecutor.binaryMessenger

        val answer = messenger.fromDart("ad_identifiers", "getAndroidIdentifiers")
        // Polls up to 500 times, 10 ms apart, idling the main looper between tries so posted work
        // can run; about five seconds at most.
        for (wait in 1..500) {
            if (answer.value != null) break
            Thread.sleep(10)
            shadowOf(getMainLooper()).idle()
        }

        val aifa = AdvertisingIdClient.getAdvertisingIdInfo(activity).id
        assertEquals(mapOf("aifa" to aifa, "andi" to "5a1e7c0ffee"), answer.value)
        assertEquals("notImplemented", messenger.fromDart("ad_identifiers", "getIdfa").value)
    }
}
