/*
 * Wraps the row shown while more search results load; its bind and attach/detach callbacks leave
 * the inflated view unchanged.
 */
package app.search

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class LoadingViewHolder(itemView: View): RecyclerView.ViewHolder(itemView), View.OnAttachStateChangeListener {

    fun bind() {

    }

    override fun onViewAttachedToWindow(v: View) {

    }

    override fun onViewDetachedFromWindow(v: View) {
    }
}
