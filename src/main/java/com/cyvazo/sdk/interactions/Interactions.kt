/* The SDK's entry for interactions: made with a listener, it starts the keyboard detector, which
 * RootViewObserver then tells of every window root view. */
package com.cyvazo.sdk.interactions

import com.cyvazo.sdk.common.utils.RootViewObserver
import com.cyvazo.sdk.interaction.KeyboardDetector
import com.cyvazo.sdk.interactions.model.Interaction

class Interactions(listener: Listener) {

    fun interface Listener {
        fun onInteraction(interaction: Interaction)
    }

    init {
        RootViewObserver.subscribe(KeyboardDetector(listener))
    }
}
