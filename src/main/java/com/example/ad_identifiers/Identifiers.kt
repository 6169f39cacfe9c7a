/*
 * Reads the Google advertising ID and the Android ID on a background thread and answers one
 * Flutter method call with a map holding both. Each call runs a new AsyncTask, and its result
 * reaches the channel in onPostExecute on the main thread.
 */
package com.example.ad_identifiers

import android.content.Context
import android.os.AsyncTask
import android.provider.Settings
import android.util.Log
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.flutter.plugin.common.MethodChannel

class Identifiers(private val context: Context) {

    fun getAndroidIdentifiers(result: MethodChannel.Result) {
        AdvertisingIdTask(context, result).execute()
    }

    private class AdvertisingIdTask(
            private val context: Context,
            private val result: MethodChannel.Result
    ) : AsyncTask<Void, Void, Map<String, String?>>() {

        override fun doInBackground(vararg params: Void?): Map<String, String?> {
            val map = mutableMapOf<String, String?>()

            try {
                val advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                map["aifa"] = advertisingIdInfo.id
                map["andi"] = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            } catch (e: Exception) {
                // Any failure sets both keys to null, so Dart always receives both keys even if
                // only the advertising ID lookup failed.
                Log.e("AdIdentifiers", "Error getting identifiers", e)
                map["aifa"] = null
                map["andi"] = null
            }

            return map
        }

        override fun onPostExecute(result: Map<String, String?>) {
            super.onPostExecute(result)

            this.result.success(result)
        }
    }
}
