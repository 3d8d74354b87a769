/*
 * Fills one search result row from a SearchDocsItem. It shows the section, date, title and teaser,
 * makes a click open the article, and marks the title activated when the read-status store reports
 * it as read.
 */
package app.search

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.ui.applyLockedStateToString
import app.ui.showArticle

import app.ui2.SearchSectionBinding

import dk.jp.android.entities.capi.searchResults.SearchDocsItem
import dk.watchmedier.mediawatch.R

import app.readstatus.ReadStatusStore
import app.readstatus.ReadStatusStoreBuilder

class SearchResultViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    /**
     * Each holder builds its own store from the application context, so the store does not keep an
     * Activity alive.
     */
    private val store: ReadStatusStore = ReadStatusStoreBuilder(itemView.context.applicationContext).build()

    private fun openArticle(searchItem: SearchDocsItem, view: View) {
        // A result without an article id does nothing on click.
        searchItem.articleId?.let {
            itemView.context.showArticle(it)
        }
    }

    fun bind(searchItem: SearchDocsItem) {
        val searchSectionBinding = SearchSectionBinding.bind(itemView)
        searchSectionBinding.sectionName.text = searchItem.homeSectionName
        // With a date the delimiter is always visible; without one, its visibility comes from an
        // integer resource, so each layout configuration can choose.
        searchSectionBinding.sectionDelimiter.visibility =
            if (searchItem.relativeDate == null)
                itemView.resources.getInteger(R.integer.searchResult_delimiter_visibility_without_timestamp)
            else
                View.VISIBLE

        with(searchSectionBinding.timestamp) {
            text = searchItem.relativeDate
            visibility = if (searchItem.relativeDate == null) View.GONE else View.VISIBLE
        }

        searchSectionBinding.searchTitle.text = searchItem.title
        // A null locked flag counts as unlocked, and the teaser row is hidden when the resulting
        // text is null.
        val teaserText = itemView.applyLockedStateToString(searchItem.teaser, searchItem.locked == true, false)
        with(searchSectionBinding.teaser) {
            text = teaserText
            visibility = if (teaserText != null) View.VISIBLE else View.GONE
        }
        searchSectionBinding.teaser.text = itemView.applyLockedStateToString(searchItem.teaser, searchItem.locked == true, false)

        // The listener is replaced on every bind, so a recycled row opens the item it now shows.
        itemView.setOnClickListener {
            openArticle(searchItem, it)
        }
        // When articleId is null, the title keeps the activated state from the holder's previous
        // binding.
        searchItem.articleId?.let {
            searchSectionBinding.searchTitle.isActivated = store.isRead(it)
        }
    }
}
