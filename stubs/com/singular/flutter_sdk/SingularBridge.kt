/* Stand-in for Singular's Flutter bridge: no attribution service here. It keeps the link (data)
 * of the newest intent handed on, as the attribution SDK would take it. */
package com.singular.flutter_sdk

import android.content.Intent
import android.net.Uri

object SingularBridge {
    var link: Uri? = null

    fun onNewIntent(intent: Intent) {
        link = intent.data
    }
}
