/*
 * Wraps a CardView row. The theme is applied once at creation, and each bind passes the card
 * model, expansion state and callbacks to the view and then sets its margins.
 */
package app.ui.cards

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.seltenia.R
import collections.util.setMargins
import theme.ThemeData
import ui.consent.model.CardPM
import ui.consent.model.CardView

class CardViewHolder(val theme: ThemeData, itemView: View) : RecyclerView.ViewHolder(itemView) {

    val cardView = itemView as CardView

    init {
        cardView.setTheme(theme)
    }

    fun bind(
        cardPM: CardPM,
        onMoreInfo: ((serviceId: String) -> Unit)?,
        isExpanded: Boolean,
        isLast: Boolean,
        isExpandedListener: (Boolean) -> Unit
    ) {
        cardView.bind(theme, cardPM, isExpanded, isExpandedListener, onMoreInfo)
        // Margins are reapplied on every bind because a recycled holder can move to or from the
        // last position, changing isLast.
        itemView.setMargins(
            itemView.resources.getDimension(R.dimen.ucCardHorizontalMargin).toInt(),
            itemView.resources.getDimension(R.dimen.ucCardVerticalMargin).toInt(),
            isLast
        )
    }
}
