/*
 * Binds a quote row: HTML text is parsed against a weak reference to its TextView, the source is
 * shown as plain text, and both views' selectability follows a shared flag.
 */
package article.holders

import android.view.View
import app.article.SharedFlags
import app.article2.ArticleContentHtmlParser
import app.ui2.ArticleRowBinding
import article.content.Content
import article.content.QuoteContent
import java.lang.ref.WeakReference

class TextContentViewHolder(view: View) : ArticleItemHolder(view) {
    val linkifier = ArticleContentHtmlParser()

    override fun bind(content: Content) {
        val binding = ArticleRowBinding.bind(itemView)
        content as QuoteContent

        // Null quote text sets null, so a recycled row does not keep the previous quote.
        binding.text.text = content.text?.let {
            linkifier.fromHtml(it, WeakReference(binding.text))
        }

        binding.source.text = content.source

        binding.text.movementMethod = createMovementMethod()
        binding.text.setTextIsSelectable(SharedFlags.flag.get())
        binding.source.setTextIsSelectable(SharedFlags.flag.get())
    }
}
