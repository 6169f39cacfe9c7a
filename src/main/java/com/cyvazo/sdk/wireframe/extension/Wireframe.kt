/* Marks views that the SDK's wireframes leave out. */
package com.cyvazo.sdk.wireframe.extension

import android.view.View
import java.util.Collections
import java.util.WeakHashMap

val invisibleForWireframe: MutableSet<View> = Collections.newSetFromMap(WeakHashMap())

fun View.setInvisibleForWireframe(invisible: Boolean) {
    if (invisible) invisibleForWireframe += this else invisibleForWireframe -= this
}
