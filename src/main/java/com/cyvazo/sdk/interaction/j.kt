/*
 * Detects the on-screen keyboard by adding two invisible, 1-pixel-wide, full-height windows over a
 * live activity and comparing their heights. Root views are tracked in e as they come and go, and
 * each change rebuilds the overlay pair on the newest root whose activity is still running. When
 * the observer window becomes shorter than the reference window, the gap between their bottoms
 * becomes the keyboard rectangle. Only changes to that rectangle are passed on as Keyboard
 * interactions.
 */
package com.cyvazo.sdk.interaction

import android.app.Activity
import android.graphics.PixelFormat
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import com.cyvazo.sdk.common.utils.RootViewObserver
import com.cyvazo.sdk.common.utils.extensions.getActivity
import com.cyvazo.sdk.common.utils.extensions.getWindowManager
import com.cyvazo.sdk.interactions.Interactions
import com.cyvazo.sdk.interactions.model.Interaction
import com.cyvazo.sdk.screenshot.extension.setInvisibleForScreenshot
import com.cyvazo.sdk.wireframe.extension.setInvisibleForWireframe
import java.util.LinkedList

internal class j(listener: Interactions.b) : c(listener) {

    private val f = Handler(Looper.getMainLooper())

    /** The posted retry of b(), one instance so that a newer change can cancel a pending one. */
    private val g = Runnable { b() }

    private var d: a_2? = null
    /**
     * Last reported keyboard rectangle, or null while no keyboard is shown; this value is used to
     * suppress duplicate reports.
     */
    private var c: Rect? = null

    private val e = LinkedList<View>()
    /**
     * Reused buffer for getLocationOnScreen, which avoids allocating a new array on each layout
     * change.
     */
    private val b = IntArray(2)

    override fun a(rootView: View) {
        // The overlay views themselves are skipped, so they never become candidate roots for new
        // overlays.
        if (rootView.id != R.id.sl_reference_view && rootView.id != R.id.sl_observer_view) {
            e.add(rootView)
            b()
        }
    }

    override fun b(rootView: View) {
        if (rootView.id != R.id.sl_reference_view && rootView.id != R.id.sl_observer_view) {
            e.remove(rootView)
            b()
        }
    }

    private fun b() {
        f.removeCallbacks(g)

        // When removal is not allowed yet, the whole rebuild is posted to the main thread and
        // retried.
        if (RootViewObserver.isSafeToRemoveRootView()) {
            try {
                d?.b()
            } catch (e: IllegalArgumentException) {
                // Unable to remove windows that are not attached to WindowManager
            }

            d = null

            // Walks from the newest root backwards and stops at the first activity whose window
            // accepts the overlays, so the overlays go on the most recent usable root.
            for (i in e.size - 1 downTo 0) {
                val view = e[i]
                val activity = view.getActivity()
                if (activity != null && !activity.isFinishing) {
                    val windows = a_2(activity)

                    // A stale window token makes addView throw, in which case that root is skipped
                    // and the next older one is tried.
                    val attached = try {
                        windows.a()
                        true
                    } catch (exception: WindowManager.BadTokenException) {
                        false
                    }

                    if (attached) {
                        d = windows
                        break
                    }
                }
            }
        } else {
            f.post(g)
        }
    }

    inner class a_2(context: Activity) : View.OnLayoutChangeListener {

        private val a = FrameLayout(context)
        private val b = FrameLayout(context)

        init {
            a.id = R.id.sl_reference_view
            a.setInvisibleForWireframe(true)
            a.setInvisibleForScreenshot(true)

            b.id = R.id.sl_observer_view
            b.setInvisibleForWireframe(true)
            b.setInvisibleForScreenshot(true)

            a.addOnLayoutChangeListener(this)
            b.addOnLayoutChangeListener(this)

            a.alpha = 0f
            b.alpha = 0f
        }

        // The observer window shrinks while the keyboard is shown, the reference window keeps its full height
        fun a() {
            // Only this observer window carries FLAG_ALT_FOCUSABLE_IM; that is the one flag that
            // differs between the two windows.
            val params = WindowManager.LayoutParams(
                1,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT
            )
            params.gravity = Gravity.RIGHT or Gravity.TOP
            // The observer is added before the reference, so if this first addView throws, neither
            // view is attached.
            b.context.getWindowManager().addView(b, params)

            val params1 = WindowManager.LayoutParams(
                1,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT
            )
            params1.gravity = Gravity.LEFT or Gravity.TOP
            a.context.getWindowManager().addView(a, params1)
        }

        override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            val referenceViewHeight = a.height
            val observerViewHeight = b.height
            // Waits until both windows have been laid out, since a zero height would fake or hide
            // a keyboard.
            if (referenceViewHeight != 0 && observerViewHeight != 0) {
                val keyboardRect =
                    if (observerViewHeight < referenceViewHeight) {
                        b.getLocationOnScreen(this@j.b)
                        // Example: reference height 2000, observer height 1200, observer at (1079,
                        // 0) with right 1 gives Rect(0, 1200, 1080, 2000), the strip below the
                        // shrunk observer out to its right edge.
                        Rect(0, this@j.b[1] + b.bottom, this@j.b[0] + b.right, this@j.b[1] + a.bottom)
                    } else {
                        null
                    }

                this@j.a(keyboardRect)
            }
        }

        fun b() {
            val windowManager = a.context.getWindowManager()
            a.removeOnLayoutChangeListener(this)
            b.removeOnLayoutChangeListener(this)
            // The parent checks skip views that were never added, as when the first addView threw.
            if (a.parent != null) {
                windowManager.removeViewImmediate(a)
            }
            if (b.parent != null) {
                windowManager.removeViewImmediate(b)
            }
        }
    }

    private fun a(keyboardRect: Rect?) {
        // Rect compares by coordinates, so an unchanged keyboard or two nulls in a row produce no
        // report.
        if (keyboardRect != this.c) {
            this.c = keyboardRect
            val keyboard = Interaction.Keyboard(h.a(), System.currentTimeMillis(), keyboardRect)
            a().onInteraction(keyboard)
        }
    }
}
