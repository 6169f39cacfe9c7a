/* Stand-in for Google Cast's context: no cast devices here; there is one shared context. */
package com.google.android.gms.cast.framework

import android.content.Context

class CastContext private constructor() {
    companion object {
        private val shared = CastContext()
        fun getSharedInstance(context: Context) = shared
    }
}
