/* View and Context helpers of the SDK. */
package com.cyvazo.sdk.common.utils.extensions

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.WindowManager

/** The activity behind a root view; an activity's DecorView holds it in the context of its content view. */
fun View.getActivity(): Activity? {
    var context = (findViewById<View>(android.R.id.content) ?: this).context
    while (context is ContextWrapper) {
        if (context is Activity) return context
        context = context.baseContext
    }
    return null
}

fun Context.getWindowManager() = getSystemService(Context.WINDOW_SERVICE) as WindowManager
