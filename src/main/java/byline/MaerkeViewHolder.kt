/*
 * Shows either a brand label or an alternative byline in one text view, serving view types 3 and
 * 4. Any other entry type leaves the view untouched.
 */
package byline

import android.view.View
import androidx.core.view.isVisible
import app.article.SharedFlags
import app.ui2.BrandBinding
import app.ui.clearSelection

class MaerkeViewHolder(view: View) : BylineViewHolder(view) {
    val binding = BrandBinding.bind(this.itemView)

    override fun bind2(content: BylineContent) {
        if (content is MaerkeContent) {
            binding.brandText.apply {
                isVisible = true
                text = content.maerke
                setTextIsSelectable(SharedFlags.flag.get())
            }
        } else if (content is AlternativeBylineContent) {
            binding.brandText.apply {
                isVisible = true
                text = content.alternativeByline
                setTextIsSelectable(SharedFlags.flag.get())
            }
        }
    }

    /**
     * Removes text selection when the adapter clears its tracked holders.
     */
    override fun clear() {
        binding.brandText.clearSelection()
    }

}
