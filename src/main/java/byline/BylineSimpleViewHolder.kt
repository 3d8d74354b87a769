/*
 * Joins the trimmed full names of an author list into one text view. AppConfig sets the form:
 * inline, with the prefix string and comma separators, or one name per line with no prefix.
 */
package byline

import android.view.View
import androidx.core.view.isVisible
import app.article.SharedFlags
import config.AppConfig
import app.ui2.BylineBinding
import dk.watchmedier.mediawatch.R
import app.ui.clearSelection
import app.ui.nullIfBlank

class BylineSimpleViewHolder(view: View) : BylineViewHolder(view) {
    val binding = BylineBinding.bind(itemView)

    override fun bind2(content: BylineContent) {
        val authorsContent = (content as AuthorsContent)
        val showPrefix = !AppConfig.bylineOnSeparateLines
        val context = itemView.context

        val prefix = if (showPrefix) "${context.getString(R.string.byline_prefix)} " else ""
        val separator = if (showPrefix) ", " else "\n"

        // For authors Anna and Bo this gives the prefix followed by "Anna, Bo", or Anna and Bo on
        // two lines. A blank result leaves the view unchanged.
        authorsContent.authors
                .asSequence()
                .mapNotNull { it.fullName?.trim() }
                .joinToString(separator = separator, prefix = prefix)
                .nullIfBlank()
                ?.run {
                    binding.bylineText.apply {
                        isVisible = true
                        text = this@run
                        setTextIsSelectable(SharedFlags.flag.get())
                    }
                }
    }

    override fun clear() {
        binding.bylineText.clearSelection()
    }

}
