package article.holders

import android.view.View
import contents.Content
import contents.UnsupportedContent
import app.ui2.TextViewBinding
import app.article.SharedFlags
import app.article2.ArticleContentHtmlParser
import ui.clearSelection
import java.lang.ref.WeakReference

class UnsupportedContentHolder(view: View) : ArticleItemHolder(view) {

    private val binding = TextViewBinding.bind(itemView)
    private val linkHandler = ArticleContentHtmlParser()

    override fun bind(content: Content) {
        val unsupportedContent = content as? UnsupportedContent
        val requestUrl = unsupportedContent?.request ?: return

        // The host is shown as link text while the whole request URL is the link target.
        val text = "<a href=$requestUrl>Der er yderligere information/berigelse til historien, læs historien på ${requestUrl.host}.</a>"

        binding.tvUnsupportedContentPlaceholder.setTextIsSelectable(SharedFlags.flag.get())
        // Immediately replaced by the spanned text below.
        binding.tvUnsupportedContentPlaceholder.text = text.trim().toString()
        // The view is passed as a WeakReference so the parser does not keep a recycled view alive.
        binding.tvUnsupportedContentPlaceholder.text = linkHandler.toSpannedText(text, WeakReference(binding.tvUnsupportedContentPlaceholder))
        // Without a movement method the link would not respond to taps.
        binding.tvUnsupportedContentPlaceholder.movementMethod = createMovementMethod()
    }

    override fun recycle() {
        // Clears any selection so a reused view does not show it for new content.
        binding.tvUnsupportedContentPlaceholder.clearSelection()
    }

    companion object {
        private val TAG = UnsupportedContentHolder::class.java.simpleName
    }
}
