/*
 * Binds a list block header. It colours the header container from zone metadata and shows the
 * header text, taken from a string resource or raw text. It wires an optional click callback.
 * Colour values fall back to theme colours when metadata or parsing gives none.
 */
package viewholders

import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import app.ui.parseColor
import app.ui2.HeaderTextBinding
import dk.watchmedier.mediawatch.R
import frontpage.ArticleListHeader

class BlockHeaderViewHolder(view: View) : BaseViewHolder(view) {

    fun bind(blockHeader: ArticleListHeader) {
        val binding = HeaderTextBinding.bind(itemView)
        val container = binding.constraintHeader

        val colors = blockHeader.zoneMetadata

        // A missing zone metadata entry, a missing header colour or a null parse result all fall
        // back to colorPrimary.
        val headerColor = colors?.headerColor?.parseColor()
            ?: ResourcesCompat.getColor(itemView.resources, R.color.colorPrimary, itemView.context.theme)

        container.background = ColorDrawable(headerColor)

        // A string resource id takes precedence over the plain headerText.
        val headerText = if (blockHeader.headerStringRes != null) {
            itemView.context.getString(blockHeader.headerStringRes)
                    ?: blockHeader.headerText
        } else {
            blockHeader.headerText
        }

        val headerTextView = binding.tvHeaderText
        // Null, empty or whitespace-only text hides the view, e.g. "  " gives isVisible false.
        headerTextView.isVisible = (headerText != null && !headerText.isBlank())
        headerTextView.text = headerText

        // The font colour has the same fallback chain as the background, ending at
        // colorPrimaryDark.
        val headerFontColor = colors?.headerFontColor?.parseColor()
            ?: ResourcesCompat.getColor(itemView.resources, R.color.colorPrimaryDark, itemView.context.theme)

        headerTextView.setTextColor(headerFontColor)

        // The listener is set only when onClick exists; otherwise the container's listener is
        // cleared.
        container.setOnClickListener(blockHeader.onClick?.let { onClick -> View.OnClickListener { onClick() } })
    }


}
