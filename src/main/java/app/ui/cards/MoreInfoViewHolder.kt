/*
 * Wraps a MoreInfoView row: the theme is set once when the holder is created, and each bind hands
 * the MoreInfo model to the view.
 */
package app.ui.cards

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.usercentrics.sdk.ui.components.MoreInfoView
import theme.ThemeData
import ui.consent.model.MoreInfo

class MoreInfoViewHolder(theme: ThemeData, itemView: View): RecyclerView.ViewHolder(itemView) {
    val moreInfoView = itemView as MoreInfoView

    init {
        moreInfoView.setTheme(theme)
    }

    fun bind(model: MoreInfo) {
        moreInfoView.bind(model)
    }
}
