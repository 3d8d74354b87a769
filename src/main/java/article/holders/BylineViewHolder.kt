/*
 * Shows the byline row through a nested list. On each bind it turns the article's authors, maerke
 * and alternative byline into byline rows and hands them to its own adapter. The adapter is made
 * once per holder and reused across binds; recycle clears its holders.
 */
package article.holders

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.nullIfBlank
import article.content.ArticleMetaContent
import article.content.Content
import byline.AlternativeBylineContent
import byline.AuthorContent
import byline.AuthorsContent
import byline.BylineAdapter
import byline.BylineContent
import byline.MaerkeContent
import dk.watchmedier.mediawatch.R

/**
 * The byline row (view type 12): one author with name and title, or all authors joined, then the
 * brand or, without one, the alternative byline.
 */
class BylineViewHolder(view: View) : ArticleItemHolder(view) {
    private val bylineAdapter = BylineAdapter()

    /**
     * The nested list gets its manager and adapter once, here, so bind only swaps the rows.
     */
    init {
        itemView.findViewById<RecyclerView>(R.id.rv_byline).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = bylineAdapter
        }
    }

    override fun bind(content: Content) {
        val article = (content as ArticleMetaContent).article
        val authors = article.publishData?.authors.orEmpty()
        val rows = mutableListOf<BylineContent>()
        // No authors adds no author row, one author gives a single-author row, and two or more
        // give one row for all of them.
        when (authors.size) {
            0 -> Unit
            1 -> rows.add(AuthorContent(authors.first()))
            else -> rows.add(AuthorsContent(authors))
        }
        val maerke = article.maerke?.nullIfBlank()
        val alternativeByline = article.alternativeByline?.nullIfBlank()
        // At most one of these two rows is added: the maerke row wins, and the alternative byline
        // row is added only when maerke comes out null after nullIfBlank.
        if (maerke != null) rows.add(MaerkeContent(maerke))
        else if (alternativeByline != null) rows.add(AlternativeBylineContent(alternativeByline))
        bylineAdapter.contents = rows
        bylineAdapter.notifyDataSetChanged()
    }

    override fun recycle() {
        bylineAdapter.clearHolders()
    }
}
