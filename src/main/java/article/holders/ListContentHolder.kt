/*
 * Renders an ordered or bulleted list by inflating one row per item into a linear container. Every
 * bind removes the existing rows first, so a recycled holder does not stack rows from an earlier
 * list.
 */
package article.holders

import android.view.View
import app.article2.ArticleContentHtmlParser
import app.ui2.LinearLayoutBinding
import app.ui2.ListItemBinding
import article.content.Content
import article.content.ListContent
import dk.watchmedier.mediawatch.R
import java.lang.ref.WeakReference

class ListContentHolder(itemView: View) : ArticleItemHolder(itemView) {
    private val textFormatter = ArticleContentHtmlParser()

    override fun bind(content: Content) {
        val binding = LinearLayoutBinding.bind(itemView)
        val parent = binding.content
        parent.removeAllViews()

        // Throws ClassCastException for any other content type.
        val listContent = content as ListContent

        val items = listContent.items
        items.forEach {
            val item = View.inflate(itemView.context, R.layout.article_content_list_element, null)
            parent.addView(item)

            val holder = ListItemBinding.bind(item)

            if (listContent.isOrdered) {
                // Numbers are 1-based from indexOf, so the item at index 0 shows "1.".
                holder.identifierView.text = "${items.indexOf(it) + 1}."
            } else {
                holder.identifierView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bullet, 0, 0, 0)
            }

            // The HTML is parsed with a weak reference to the target text view, and each row gets
            // its own movement method.
            holder.listItemView.text = textFormatter.fromHtml(it.html(), WeakReference(holder.listItemView))
            holder.listItemView.movementMethod = createMovementMethod()
        }

    }
}
