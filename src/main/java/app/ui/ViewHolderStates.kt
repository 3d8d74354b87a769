package app.ui

import androidx.recyclerview.widget.RecyclerView

/**
 * Returns the item view context's coroutine scope.
 */
fun RecyclerView.ViewHolder.itemViewCoroutineScope() = this.itemView.context.getCoroutineScope()
