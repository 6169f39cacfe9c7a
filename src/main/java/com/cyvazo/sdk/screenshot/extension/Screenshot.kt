/* Marks views that the SDK's screenshots leave out. */
package com.cyvazo.sdk.screenshot.extension

import android.view.View
import java.util.Collections
import java.util.WeakHashMap

val invisibleForScreenshot: MutableSet<View> = Collections.newSetFromMap(WeakHashMap())

fun View.setInvisibleForScreenshot(invisible: Boolean) {
    if (invisible) invisibleForScreenshot += this else invisibleForScreenshot -= this
}
