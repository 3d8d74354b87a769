package article.holders

import android.view.View
import app.article.SharedFlags
import app.article2.ArticleContentHtmlParser
import app.ui.clearSelection
import app.ui2.TextItemBinding
import article.content.Content
import article.content.TextContent
import java.lang.ref.WeakReference

/**
 * A block of body text (view type 2): the html with its links and inline images.
 */
class ArticleTextHolder(view: View) : ArticleItemHolder(view) {
    private val binding = TextItemBinding.bind(itemView)
    private val parser = ArticleContentHtmlParser()

    override fun bind(content: Content) {
        // Throws ClassCastException if the adapter binds another content type to view type 2.
        content as TextContent
        val textView = binding.textView
        // The parser gets only a weak reference, so it can't keep the view alive.
        textView.text = parser.fromHtml(content.html, WeakReference(textView))
        // Selectable first, because making text selectable replaces the movement method.
        textView.setTextIsSelectable(SharedFlags.flag.get())
        textView.movementMethod = createMovementMethod()
    }

    override fun recycle() {
        binding.textView.clearSelection()
    }
}
