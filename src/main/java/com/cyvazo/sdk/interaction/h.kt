/* Interaction ids: a() gives a new one. */
package com.cyvazo.sdk.interaction

import java.util.UUID

internal object h {
    fun a() = UUID.randomUUID().toString()
}
