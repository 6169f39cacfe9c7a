/* Base of the SDK's interaction detectors: told of each window root view added (a) or removed
 * (b), a detector passes its interactions to the listener that a() returns. */
package com.cyvazo.sdk.interaction

import android.view.View
import com.cyvazo.sdk.interactions.Interactions

internal abstract class c(private val listener: Interactions.b) {

    fun a() = listener

    abstract fun a(rootView: View)

    abstract fun b(rootView: View)
}
