/* The start: Robolectric hosts the app as Android would. In Dart's place this calls the app's
 * channels and prints what Dart receives; as the SDK's caller it starts the keyboard detector and
 * plays the on-screen keyboard by shrinking the observer window. */
package com.nortezo.prehabapp

import android.os.Looper.getMainLooper
import android.view.View
import android.view.WindowManagerGlobal
import com.cyvazo.sdk.interactions.Interactions
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class Example {

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val messenger = activity.flutterEngine!!.dartExecutor.binaryMessenger

        messenger.fromDart("PrehabUtilsChannel", "queryPurchases")
        println("Dart receives ${messenger.toDart}")
        val identifiers = messenger.fromDart("ad_identifiers", "getAndroidIdentifiers")
        while (identifiers.value == null) {
            Thread.sleep(10)
            shadowOf(getMainLooper()).idle()
        }
        println("Dart receives ${identifiers.value}")

        Interactions { println("The SDK's listener receives $it") }
        shadowOf(getMainLooper()).idle()
        val observer: View = WindowManagerGlobal.getInstance()
            .run { viewRootNames.map { getRootView(it) } }.single { it.id == R.id.sl_observer_view }
        val height = observer.height
        println("Keyboard shown")
        observer.layout(observer.left, 0, observer.right, height / 2)
        println("Keyboard hidden")
        observer.layout(observer.left, 0, observer.right, height)
    }
}
