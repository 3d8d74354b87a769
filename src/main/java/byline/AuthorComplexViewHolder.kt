/*
 * Binds one author into two text rows, full name and title, each trimmed and hidden when blank.
 * Selectability follows the shared flag read at bind time. The adapter calls clear to remove any
 * text selection left on either row.
 */
package byline

import android.view.View
import androidx.core.view.isGone
import androidx.core.view.isVisible
import app.article.SharedFlags
import app.ui2.AuthorBinding
import app.ui.clearSelection

class AuthorComplexViewHolder(view: View) : BylineViewHolder(view) {
    val binding = AuthorBinding.bind(this.itemView)

    override fun bind2(content: BylineContent) {
        val authorContent = (content as AuthorContent)
        binding.fullName.apply {
            val fullName = authorContent.author.fullName?.trim()
            if (fullName.isNullOrBlank()) {
                isGone = true
            } else {
                setTextIsSelectable(SharedFlags.flag.get())
                isVisible = true
            }
            // Text is assigned even when the row is hidden, so a recycled row drops the previous
            // author's value.
            text = fullName
        }
        binding.authorTitle.apply {
            val title = authorContent.author.title?.trim()
            if (title.isNullOrBlank()) {
                isGone = true
            } else {
                setTextIsSelectable(SharedFlags.flag.get())
                isVisible = true
            }
            text = title
        }
    }

    override fun clear() {
        binding.fullName.clearSelection()
        binding.authorTitle.clearSelection()
    }
}
