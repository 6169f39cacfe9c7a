/* Sees every window root view that WindowManagerGlobal adds or removes, by putting a list that
 * tells of its changes in place of WindowManagerGlobal's own list of views, and tells its
 * subscribers. A new subscriber is told of the roots already there first. */
package com.cyvazo.sdk.common.utils

import android.view.View
import com.cyvazo.sdk.interaction.InteractionDetector

object RootViewObserver {

    /** True while subscribers are told of a change: WindowManagerGlobal is then in the middle of changing its lists. */
    private var telling = false

    fun isSafeToRemoveRootView() = !telling

    internal fun subscribe(subscriber: InteractionDetector) {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val field = global.getDeclaredField("mViews").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val views = field.get(instance) as ArrayList<View>
        val roots = views as? Roots ?: Roots(views).also { field.set(instance, it) }
        roots.subscribers += subscriber
        roots.toList().forEach { subscriber.onRootViewAdded(it) }
    }

    private class Roots(views: List<View>) : ArrayList<View>(views) {

        val subscribers = mutableListOf<InteractionDetector>()

        override fun add(element: View) = super.add(element).also { tell { onRootViewAdded(element) } }

        override fun removeAt(index: Int) = super.removeAt(index).also { tell { onRootViewRemoved(it) } }

        private fun tell(change: InteractionDetector.() -> Unit) {
            telling = true
            try {
                subscribers.forEach(change)
            } finally {
                telling = false
            }
        }
    }
}
