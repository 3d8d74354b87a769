package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import article.content.SpreakerShowContent
import article.holders.ArticleSpreakerShowContentHolder
import dk.watchmedier.mediawatch.R

/**
 * The podcast menu: one row per Spreaker show, drawn like the show rows of an article; a tap
 * opens the show's episode list.
 */
class PodcastListsAdapter : RecyclerView.Adapter<ArticleSpreakerShowContentHolder>() {

    /**
     * Starts empty, so the list shows no rows until setItems is called.
     */
    private var items: List<SpreakerShowContent> = emptyList()

    fun setItems(items: List<SpreakerShowContent>) {
        this.items = items
    }

    /**
     * Every row uses the same layout; viewType is not read.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleSpreakerShowContentHolder =
        ArticleSpreakerShowContentHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.article_content_podcast_list, parent, false)
        )

    override fun onBindViewHolder(holder: ArticleSpreakerShowContentHolder, position: Int) {
        // position is below getItemCount, which reads this same list, so the index is in range.
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size
}
