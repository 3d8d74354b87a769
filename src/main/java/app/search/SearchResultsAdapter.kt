/*
 * Shows search results and placeholder rows in one list, where a placeholder is an item whose
 * title is a marker string. The view type comes from that title, and creation inflates a result
 * row, a loading row or a message row to match. Binding hands real items to their holder, while
 * placeholder holders bind without data.
 */
package app.search

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.ui2.MessageBinding

import dk.jp.android.entities.capi.searchResults.SearchDocsItem
import dk.watchmedier.mediawatch.R

import java.lang.ref.WeakReference

class SearchResultsAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds real results and placeholder items together, in display order.
     */
    private val items = mutableListOf<SearchDocsItem>()
    /**
     * Only the most recently created loading holder is kept, and the weak reference does not stop
     * it being collected.
     */
    private var loadingHolderRef : WeakReference<LoadingViewHolder>? = null

    /**
     * Copies the given list, so later changes to it do not reach the adapter until this is called
     * again.
     */
    fun setResults(newResults: List<SearchDocsItem>) {
        items.clear()
        items.addAll(newResults)
        refresh()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        when (viewType) {
            VIEW_ITEM -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.search_result_list_item, parent, false)
                SearchResultViewHolder(view)
            }
            VIEW_LOADING_MORE -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.loading_more, parent, false)
                LoadingViewHolder(view).apply {
                    loadingHolderRef = WeakReference(this)
                }
            }
            else -> {
                // Covers VIEW_NO_MORE and VIEW_NO_CONNECTION; the text is set once here, because
                // recycled holders only return for the same view type.
                val binding = MessageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                if (viewType == VIEW_NO_CONNECTION) {
                    binding.message.setText(R.string.loading_no_internet)
                } else {
                    binding.message.setText(R.string.no_more_search_result)
                }
                MessageViewHolder(binding.root)
            }
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SearchResultViewHolder) {
            holder.bind(items[position])
        } else if (holder is MessageViewHolder) {
            holder.bind()
        } else if (holder is LoadingViewHolder) {
            holder.bind()
        }
    }

    // Placeholder rows are marked by their title
    override fun getItemViewType(position: Int) = when(items[position].title) {
        "VIEW_NO_MORE" -> VIEW_NO_MORE
        "NO_CONNECTION" -> VIEW_NO_CONNECTION
        "VIEW_LOADING_MORE" -> VIEW_LOADING_MORE
        else -> VIEW_ITEM
    }

    fun refresh() {
        // Rebinds every visible row without item animations.
        notifyDataSetChanged()
    }

    companion object {
        /**
         * The values only need to be distinct; VIEW_NO_MORE being 0 has no special meaning here.
         */
        private const val VIEW_ITEM = 1
        private const val VIEW_LOADING_MORE = 2
        private const val VIEW_NO_MORE = 0
        private const val VIEW_NO_CONNECTION = 3
    }
}
