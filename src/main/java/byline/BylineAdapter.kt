/*
 * Displays a list of byline entries, choosing a holder and layout from each entry's view type, and
 * keeps weak references to bound or attached holders. Binding and attaching register a holder, and
 * detaching unregisters it, so clearHolders can clear text selection on every holder still
 * tracked. The caller sets contents and then notifies the adapter of changes.
 */
package byline

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import dk.watchmedier.mediawatch.R
import java.lang.ref.WeakReference

class BylineAdapter : RecyclerView.Adapter<BylineViewHolder>() {
    var contents: List<BylineContent> = emptyList()
    private val holders = mutableListOf<WeakReference<BylineViewHolder>>()

    // Holders are tracked weakly so that clearHolders can reach every bound holder.
    fun registerHolder(holder: BylineViewHolder, callAttachedToWindow: Boolean = false) {
        if (holder is View.OnAttachStateChangeListener && callAttachedToWindow) {
            holder.onViewAttachedToWindow(holder.itemView)
        }

        // Holders are matched by hashCode, and a collected reference compares as 0, so binding the
        // same holder again adds only one entry.
        val exists = holders.any { it.get()?.hashCode() ?: 0 == holder.hashCode() }
        if (!exists) {
            holders.add(WeakReference(holder))
        }
    }

    /**
     * Only holders whose references are still live get clear, which drops any text selection.
     */
    fun clearHolders() {
        val viewHolders = holders.mapNotNull { it.get() }
        viewHolders.forEach {it.clear() }
    }

    override fun onBindViewHolder(holder: BylineViewHolder, position: Int) {
        holder.bind2(content = contents[position])
        registerHolder(holder = holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BylineViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Types 1 and 2 map to the author and author-list layouts, 3 and 4 share the brand layout,
        // and any other value throws.
        when (viewType) {
            1 -> return AuthorComplexViewHolder(
                inflater.inflate(
                    R.layout.byline_author_complex_content,
                    parent,
                    false
                )
            )
            2 -> return BylineSimpleViewHolder(
                inflater.inflate(
                    R.layout.byline_simple_content,
                    parent,
                    false
                )
            )
            3,4-> return MaerkeViewHolder(
                inflater.inflate(
                    R.layout.byline_maerke_content,
                    parent,
                    false
                )
            )
            else -> throw Exception("NO BYLINE AUTHOR CONTENT WITH ID: $viewType")
        }
    }

    override fun onViewAttachedToWindow(holder: BylineViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Registers the holder again when it was detached and comes back without a new bind.
        registerHolder(holder = holder, callAttachedToWindow = true)
    }

    override fun onViewDetachedFromWindow(holder: BylineViewHolder) {
        unregisterHolder(holder = holder)
        super.onViewDetachedFromWindow(holder)
    }

    fun unregisterHolder(holder: BylineViewHolder) {
        val existingHolder = holders.firstOrNull { it.get()?.hashCode() ?: 0 == holder.hashCode() }
        if (existingHolder != null) holders.remove(element = existingHolder)
    }

    override fun getItemCount(): Int {
        return contents.size
    }

    override fun getItemViewType(position: Int): Int {
        return contents[position].getViewType()
    }
}
