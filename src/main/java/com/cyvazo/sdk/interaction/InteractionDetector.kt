/* Base of the SDK's interaction detectors: told of each window root view added or removed, a
 * detector passes its interactions to its listener. */
package com.cyvazo.sdk.interaction

import android.view.View
import com.cyvazo.sdk.interactions.Interactions

internal abstract class InteractionDetector(val listener: Interactions.Listener) {

    abstract fun onRootViewAdded(rootView: View)

    abstract fun onRootViewRemoved(rootView: View)
}
