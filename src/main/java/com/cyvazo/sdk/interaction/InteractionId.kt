/* Interaction ids: generate() gives a new one. */
package com.cyvazo.sdk.interaction

import java.util.UUID

internal object InteractionId {
    fun generate() = UUID.randomUUID().toString()
}
