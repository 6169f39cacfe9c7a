/* What the SDK's detectors report. */
package com.cyvazo.sdk.interactions.model

import android.graphics.Rect

sealed class Interaction {
    /** The on-screen keyboard's rectangle changed; rect is null once it is hidden. */
    data class Keyboard(val id: String, val time: Long, val rect: Rect?) : Interaction()
}
