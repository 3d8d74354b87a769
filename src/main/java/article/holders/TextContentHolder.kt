/*
 * Fills the article header item: timestamp, optional update note with a delimiter, optional teaser
 * from HTML, and title. Text selection is enabled per field from a shared flag read at every bind.
 * recycle clears any selection, so it does not carry over to the next article bound into the same
 * views.
 */
package article.holders

import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.core.text.HtmlCompat
import app.article.SharedFlags.flag
import app.ui.clearSelection
import app.ui.nullIfBlank
import app.ui.trimSpanned
import app.ui2.UpdateInfoItemBinding
import article.content.Content
import article.content.ArticleHeaderContent

class TextContentHolder(itemView: View) : ArticleItemHolder(itemView) {
    private val binding = UpdateInfoItemBinding.bind(itemView)

    override fun bind(content: Content) {
        // Throws ClassCastException when the content is not an ArticleHeaderContent.
        with(content as ArticleHeaderContent) {
            binding.timestamp.text = timestamp

            // A blank update text becomes null and hides both the note and its delimiter.
            val updateInfo = updateText?.nullIfBlank()
            if (updateInfo.isNullOrBlank()) {
                binding.updateInfo.visibility = GONE
                binding.updateInfoDelimiter.visibility = GONE
            } else {
                binding.updateInfo.visibility = VISIBLE
                // The delimiter shows only when both sides have text. An empty timestamp with the
                // update "Updated" hides it.
                binding.updateInfoDelimiter.visibility = when (binding.timestamp.text.isNullOrBlank()) {
                    true -> GONE
                    else -> VISIBLE
                }
            }

            // Set even when hidden, so a null value clears text left by a previous bind.
            binding.updateInfo.text = updateInfo

            // Parsed in legacy mode and trimmed. If the result is empty, the teaser is hidden and
            // its text cleared.
            val teaser = teaserHtml?.let {
                HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY).trimSpanned()
            }
            if (teaser.isNullOrEmpty()) {
                binding.teaser.visibility = GONE
                binding.teaser.text = ""
            } else {
                binding.teaser.visibility = VISIBLE
                binding.teaser.text = teaser
            }

            binding.title.text = title

            binding.timestamp.setTextIsSelectable(flag.get())
            binding.teaser.setTextIsSelectable(flag.get())
            binding.title.setTextIsSelectable(flag.get())
        }
    }

    override fun recycle() {
        binding.timestamp.clearSelection()
        binding.teaser.clearSelection()
        binding.title.clearSelection()
    }
}
