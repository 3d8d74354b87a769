package app.ui

import androidx.recyclerview.widget.RecyclerView

/**
 * Returns the item view context's coroutine scope, whatever the name suggests.
 */
fun RecyclerView.ViewHolder.viewHolderTheme() = this.itemView.context.getCoroutineScope()
