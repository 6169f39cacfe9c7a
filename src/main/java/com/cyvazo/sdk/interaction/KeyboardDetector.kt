/*
 * Detects the on-screen keyboard by adding two invisible, 1-pixel-wide, full-height windows over a
 * live activity and comparing their heights. Root views are tracked as they come and go, and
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

internal class KeyboardDetector(listener: Interactions.Listener) : InteractionDetector(listener) {

    private val handler = Handler(Looper.getMainLooper())

    /** The posted retry of rebuildOverlays(), one instance so that a newer change can cancel a pending one. */
    private val retry = Runnable { rebuildOverlays() }

    private var overlays: Overlays? = null
    /**
     * Last reported keyboard rectangle, or null while no keyboard is shown; this value is used to
     * suppress duplicate reports.
     */
    private var lastKeyboardRect: Rect? = null

    private val rootViews = LinkedList<View>()
    /**
     * Reused buffer for getLocationOnScreen, which avoids allocating a new array on each layout
     * change.
     */
    private val location = IntArray(2)

    override fun onRootViewAdded(rootView: View) {
        // The overlay views themselves are skipped, so they never become candidate roots for new
        // overlays.
        if (rootView.id != R.id.sl_reference_view && rootView.id != R.id.sl_observer_view) {
            rootViews.add(rootView)
            rebuildOverlays()
        }
    }

    override fun onRootViewRemoved(rootView: View) {
        if (rootView.id != R.id.sl_reference_view && rootView.id != R.id.sl_observer_view) {
            rootViews.remove(rootView)
            rebuildOverlays()
        }
    }

    private fun rebuildOverlays() {
        handler.removeCallbacks(retry)

        // When removal is not allowed yet, the whole rebuild is posted to the main thread and
        // retried.
        if (RootViewObserver.isSafeToRemoveRootView()) {
            try {
                overlays?.remove()
            } catch (e: IllegalArgumentException) {
                // Unable to remove windows that are not attached to WindowManager
            }

            overlays = null

            // Walks from the newest root backwards and stops at the first activity whose window
            // accepts the overlays, so the overlays go on the most recent usable root.
            for (i in rootViews.size - 1 downTo 0) {
                val activity = rootViews[i].getActivity()
                if (activity != null && !activity.isFinishing) {
                    val windows = Overlays(activity)

                    // A stale window token makes addView throw, in which case that root is skipped
                    // and the next older one is tried.
                    val attached = try {
                        windows.add()
                        true
                    } catch (exception: WindowManager.BadTokenException) {
                        false
                    }

                    if (attached) {
                        overlays = windows
                        break
                    }
                }
            }
        } else {
            handler.post(retry)
        }
    }

    inner class Overlays(context: Activity) : View.OnLayoutChangeListener {

        private val referenceView = FrameLayout(context)
        private val observerView = FrameLayout(context)

        init {
            referenceView.id = R.id.sl_reference_view
            referenceView.setInvisibleForWireframe(true)
            referenceView.setInvisibleForScreenshot(true)

            observerView.id = R.id.sl_observer_view
            observerView.setInvisibleForWireframe(true)
            observerView.setInvisibleForScreenshot(true)

            referenceView.addOnLayoutChangeListener(this)
            observerView.addOnLayoutChangeListener(this)

            referenceView.alpha = 0f
            observerView.alpha = 0f
        }

        // The observer window shrinks while the keyboard is shown, the reference window keeps its full height
        fun add() {
            // Only this observer window carries FLAG_ALT_FOCUSABLE_IM; that is the one flag that
            // differs between the two windows.
            val observerParams = WindowManager.LayoutParams(
                1,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT
            )
            observerParams.gravity = Gravity.RIGHT or Gravity.TOP
            // The observer is added before the reference, so if this first addView throws, neither
            // view is attached.
            observerView.context.getWindowManager().addView(observerView, observerParams)

            val referenceParams = WindowManager.LayoutParams(
                1,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT
            )
            referenceParams.gravity = Gravity.LEFT or Gravity.TOP
            referenceView.context.getWindowManager().addView(referenceView, referenceParams)
        }

        override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            val referenceViewHeight = referenceView.height
            val observerViewHeight = observerView.height
            // Waits until both windows have been laid out, since a zero height would fake or hide
            // a keyboard.
            if (referenceViewHeight != 0 && observerViewHeight != 0) {
                val keyboardRect =
                    if (observerViewHeight < referenceViewHeight) {
                        observerView.getLocationOnScreen(location)
                        // Example: reference height 2000, observer height 1200, observer at (1079,
                        // 0) with right 1 gives Rect(0, 1200, 1080, 2000), the strip below the
                        // shrunk observer out to its right edge.
                        Rect(0, location[1] + observerView.bottom, location[0] + observerView.right, location[1] + referenceView.bottom)
                    } else {
                        null
                    }

                reportKeyboard(keyboardRect)
            }
        }

        fun remove() {
            val windowManager = referenceView.context.getWindowManager()
            referenceView.removeOnLayoutChangeListener(this)
            observerView.removeOnLayoutChangeListener(this)
            // The parent checks skip views that were never added, as when the first addView threw.
            if (referenceView.parent != null) {
                windowManager.removeViewImmediate(referenceView)
            }
            if (observerView.parent != null) {
                windowManager.removeViewImmediate(observerView)
            }
        }
    }

    private fun reportKeyboard(keyboardRect: Rect?) {
        // Rect compares by coordinates, so an unchanged keyboard or two nulls in a row produce no
        // report.
        if (keyboardRect != lastKeyboardRect) {
            lastKeyboardRect = keyboardRect
            val keyboard = Interaction.Keyboard(InteractionId.generate(), System.currentTimeMillis(), keyboardRect)
            listener.onInteraction(keyboard)
        }
    }
}
