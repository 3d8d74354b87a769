/*
 * Extends LinearLayoutManager so a RecyclerView can have scrolling switched off at runtime, and so
 * it does not auto-scroll to a child whose focused view is a TextView. setScrollingEnabled sets
 * one flag that both canScroll checks read. Both requestChildRectangleOnScreen overrides run the
 * same TextView focus check before handing off to the base layout manager.
 */
package dk.jp.android.features.articleView

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ModifyScrollabilityLayoutManager(context: Context) : LinearLayoutManager(context) {

    private var scrollingEnabled: Boolean = true

    override fun requestChildRectangleOnScreen(parent: RecyclerView, child: View, rect: Rect, immediate: Boolean): Boolean {
        return isFocusedChildNotTextView(child) && super.requestChildRectangleOnScreen(parent, child, rect, immediate)
    }

    override fun requestChildRectangleOnScreen(parent: RecyclerView, child: View, rect: Rect, immediate: Boolean, focusedChildVisible: Boolean): Boolean {
        return isFocusedChildNotTextView(child) && super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible)
    }

    // A child whose focused view is a TextView is not scrolled into view
    private fun isFocusedChildNotTextView(view: View?): Boolean {
        // A child that is not a ViewGroup gives null here, and null is not a TextView, so such
        // children are still scrolled into view.
        return (view as? ViewGroup)?.focusedChild !is TextView
    }

    fun setScrollingEnabled(enabled: Boolean) {
        scrollingEnabled = enabled
    }

    override fun canScrollVertically(): Boolean {
        return scrollingEnabled && super.canScrollVertically()
    }

    override fun canScrollHorizontally(): Boolean {
        return scrollingEnabled && super.canScrollHorizontally()
    }
}
