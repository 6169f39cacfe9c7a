/*
 * Robolectric tests of the keyboard detector, started through Interactions. Each test builds
 * activities, starts detection, then finds the overlay windows among WindowManagerGlobal's root
 * views by their ids. Keyboards are played by calling layout on those windows directly, which
 * fires the overlays' layout listeners, and the reported rectangles are collected in order. Idling
 * the main looper runs any posted rebuild before the checks.
 */
package com.cyvazo.sdk.interaction

import android.app.Activity
import android.graphics.Rect
import android.os.Looper.getMainLooper
import android.view.View
import android.view.WindowManager
import android.view.WindowManagerGlobal
import com.cyvazo.sdk.common.utils.RootViewObserver
import com.cyvazo.sdk.interactions.Interactions
import com.cyvazo.sdk.interactions.model.Interaction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KeyboardTest {

    /**
     * One entry per Keyboard interaction, in order; null means the keyboard was reported hidden.
     */
    private val reported = mutableListOf<Rect?>()

    /**
     * single fails unless exactly one attached root has the id, so this also checks that older
     * overlays were removed.
     */
    private fun overlay(id: Int): View =
        WindowManagerGlobal.getInstance().run { viewRootNames.map { getRootView(it) } }.single { it.id == id }

    private fun start() {
        // Subscribing the detector tells it of the roots already there, so the overlays go on at
        // once.
        Interactions { reported += (it as Interaction.Keyboard).rect }
        shadowOf(getMainLooper()).idle()
    }

    @Test
    fun reportsEachChangeOfTheKeyboardRectangleOnce() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        start()
        val observer = overlay(R.id.sl_observer_view)
        val reference = overlay(R.id.sl_reference_view)
        assertSame(activity, observer.context)
        assertSame(activity, reference.context)

        // The observer becomes 300 tall while the reference stays 470, giving Rect(0, 300, 1,
        // 470).
        observer.layout(observer.left, 0, observer.right, 300)
        // Moving the reference sideways keeps both heights, so the same rectangle comes again and
        // is not reported.
        reference.layout(reference.left + 1, 0, reference.right + 1, reference.bottom)
        // Back to full height, the rectangle becomes null and is reported once.
        observer.layout(observer.left, 0, observer.right, reference.bottom)

        assertEquals(listOf(Rect(0, 300, 1, 470), null), reported)
    }

    @Test
    fun overlaysMoveToTheOlderActivityWhenTheNewestIsDestroyed() {
        val older = Robolectric.buildActivity(Activity::class.java).setup().get()
        val newer = Robolectric.buildActivity(Activity::class.java).setup()
        start()
        assertSame(newer.get(), overlay(R.id.sl_observer_view).context)

        // Destroying the newer activity removes its root; the rebuild skips back to the older
        // activity.
        newer.pause().stop().destroy()
        shadowOf(getMainLooper()).idle()

        assertSame(older, overlay(R.id.sl_observer_view).context)
        assertSame(older, overlay(R.id.sl_reference_view).context)
    }

    @Test
    fun rootsAddedTogetherRebuildTheOverlaysOnce() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        start()
        val observers = mutableListOf<View>()
        // This second subscriber is first told of the current observer overlay, so it already
        // holds one.
        RootViewObserver.subscribe(object : InteractionDetector({}) {
            override fun onRootViewAdded(rootView: View) { if (rootView.id == R.id.sl_observer_view) observers += rootView }
            override fun onRootViewRemoved(rootView: View) {}
        })

        // Both adds happen while telling is set, so each posts the retry and the second cancels
        // the first; one rebuild on idle adds one more observer, making 2.
        repeat(2) { activity.windowManager.addView(View(activity), WindowManager.LayoutParams()) }
        shadowOf(getMainLooper()).idle()

        assertEquals(2, observers.size)
    }
}
