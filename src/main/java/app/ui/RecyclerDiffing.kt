package app.ui

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * For adapters whose list is replaced as a whole: tells the adapter only what changed between the
 * old and the new list.
 */
interface RecyclerDiffing {
    /**
     * [sameItem] decides whether two entries are the same item; equal entries count as unchanged.
     */
    fun <T> updateWithDiff(
        adapter: RecyclerView.Adapter<*>,
        old: List<T>,
        new: List<T>,
        sameItem: (T, T) -> Boolean
    ) {
        // The adapter must already report the new list before the updates are dispatched, because
        // they rebind positions from it.
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = new.size
            // When this is false, DiffUtil treats the pair as a removal plus an insertion rather
            // than a change.
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                sameItem(old[oldItemPosition], new[newItemPosition])
            // Uses equals, so data classes compare by content and other classes by reference.
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                old[oldItemPosition] == new[newItemPosition]
        }).dispatchUpdatesTo(adapter)
    }
}
