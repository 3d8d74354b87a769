/*
 * Wraps a ControllerIdView row that shows a CopyableRow, applying the theme and controller-id
 * margins at creation and card margins on each bind.
 */
package app.ui.cards

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.seltenia.R
import collections.util.setMargins
import com.usercentrics.sdk.ui.components.ControllerIdView
import theme.ThemeData
import ui.consent.model.CopyableRow

class ControllerIdViewHolder(theme: ThemeData, itemView: View) : RecyclerView.ViewHolder(itemView) {

    val controllerView = itemView as ControllerIdView

    init {
        controllerView.setTheme(theme)
        // These controller-id dimensions hold only until the first bind, which sets the card
        // dimensions instead.
        itemView.setMargins(
            itemView.resources.getDimension(R.dimen.ucControllerIdHorizontalMargin).toInt(),
            itemView.resources.getDimension(R.dimen.ucControllerIdVerticalMargin).toInt(),
            true
        )
    }

    fun bind(model: CopyableRow) {
        controllerView.bind(model)
        // Passes true as the last flag, the same value used in init.
        itemView.setMargins(
            itemView.resources.getDimension(R.dimen.ucCardHorizontalMargin).toInt(),
            itemView.resources.getDimension(R.dimen.ucCardVerticalMargin).toInt(),
            true
        )
    }
}
