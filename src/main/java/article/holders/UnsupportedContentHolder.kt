/*
 * Renders a single fallback link for content the article view cannot display: it wraps the request
 * URL in an HTML anchor with a Danish message naming the URL's host, converts it with the HTML
 * parser and makes the link tappable; recycle clears any text selection.
 */
package article.holders

import android.view.View
import article.content.Content
import article.content.UnsupportedContent
import app.ui2.TextViewBinding
import app.article.SharedFlags
import app.article2.ArticleContentHtmlParser
import app.ui.clearSelection
import java.lang.ref.WeakReference

class UnsupportedContentHolder(view: View) : ArticleItemHolder(view) {

    private val binding = TextViewBinding.bind(itemView)
    private val linkHandler = ArticleContentHtmlParser()

    override fun bind(content: Content) {
        val unsupportedContent = content as? UnsupportedContent
        // Non-matching content or a null request returns early, leaving the previous text in
        // place.
        val requestUrl = unsupportedContent?.request ?: return

        val text = "<a href=$requestUrl>Der er yderligere information/berigelse til historien, læs historien på ${requestUrl.host}.</a>"

        // Selectability follows the shared flag as read at bind time.
        binding.textView.setTextIsSelectable(SharedFlags.flag.get())
        binding.textView.text = text.trim().toString()
        binding.textView.text = linkHandler.fromHtml(text, WeakReference(binding.textView))
        binding.textView.movementMethod = createMovementMethod()
    }

    override fun recycle() {
        // Prevents a selection from carrying over to the next item bound into this view.
        binding.textView.clearSelection()
    }

    companion object {
        private val TAG = UnsupportedContentHolder::class.java.simpleName
    }
}
