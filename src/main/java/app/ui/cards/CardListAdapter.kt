/*
 * Shows a mixed list of cards, more-info rows and copyable id rows in a RecyclerView, giving each
 * item class its own view type and view holder. Card expansion is tracked by adapter position in
 * expandedIds. A card's expand toggle updates that set, passes the card's on-screen Y to
 * centerCardBy when expanding, and rebinds the row. setItems replaces the whole list, while
 * resetExpandedCards and setExpanded change only the expansion state.
 */
package app.ui.cards

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import collections.util.addOrRemove
import com.usercentrics.sdk.ui.components.ControllerIdView
import com.usercentrics.sdk.ui.components.MoreInfoView
import theme.ThemeData
import ui.consent.model.CardPM
import ui.consent.model.CardView
import ui.consent.model.CopyableRow
import ui.consent.model.ListItem
import ui.consent.model.MoreInfo

class CardListAdapter(
    private val theme: ThemeData,
    private val onMoreInfo: ((serviceId: String) -> Unit)?,
    private val centerCardBy: (yPosition: Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items = listOf<ListItem>()
    /**
     * Keyed by position, so setItems does not remap it, and an expanded entry stays with whatever
     * item lands at that index.
     */
    private val expandedIds = mutableSetOf<Int>()

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        // The when has no else branch, so it compiles only while every ListItem subtype is covered
        // here.
        return when(items[position]) {
            is CopyableRow -> VIEWTYPE_ID
            is MoreInfo -> VIEWTYPE_MORE_INFO
            is CardPM -> VIEWTYPE_CARD
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            VIEWTYPE_ID -> ControllerIdViewHolder(theme, ControllerIdView(parent.context))
            VIEWTYPE_MORE_INFO -> MoreInfoViewHolder(theme, MoreInfoView(parent.context))
            VIEWTYPE_CARD -> CardViewHolder(theme, CardView(parent.context))
            else -> throw RuntimeException("not implemented")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        when (holder) {
            is MoreInfoViewHolder -> holder.bind(item as MoreInfo)
            is CardViewHolder -> {
                // The trailing lambda runs when the card is toggled: it records the new state and
                // reads the screen position only on expanding.
                holder.bind(
                    (item as CardPM),
                    onMoreInfo,
                    expandedIds.contains(position),
                    isLastPosition(position)
                ) { isExpanded ->
                    expandedIds.addOrRemove(position, isExpanded)

                    if (isExpanded) {
                        val location = IntArray(2)
                        holder.itemView.getLocationOnScreen(location)
                        // Index 1 of getLocationOnScreen's array is the Y coordinate, so
                        // centerCardBy receives the card's top edge on screen.
                        centerCardBy(location.get(1))
                    }

                    // Rebinding makes the card redraw with its updated expandedIds entry.
                    notifyItemChanged(position)
                }
            }
            is ControllerIdViewHolder -> holder.bind((item as CopyableRow))
        }
    }

    fun resetExpandedCards(notifyChanged: Boolean) {
        // Copied before clearing so the rows that were expanded can still be notified afterwards.
        val indices = expandedIds.toList()
        expandedIds.clear()

        if (notifyChanged) {
            indices.forEach {
                notifyItemChanged(it)
            }
        }
    }

    fun setItems(value: List<ListItem>) {
        items = value
        notifyDataSetChanged()
    }

    fun indexOfCard(cardId: String): Int {
        return items.indexOfFirst {
            when (it) {
                is CardPM -> it.id == cardId
                else -> false
            }
        }
    }

    fun setExpanded(position: Int, expanded: Boolean) {
        // Rebinds only when expanded is true and addOrRemove returns true, so collapsing through
        // this method changes the set without redrawing.
        val added = expandedIds.addOrRemove(position, expanded)
        if (added && expanded) {
            notifyItemChanged(position)
        }
    }

    /**
     * Gives the final card different margins; with an empty list itemCount - 1 is -1, so no
     * position matches.
     */
    fun isLastPosition(position: Int): Boolean {
        return position == itemCount - 1
    }

    companion object {

        private const val VIEWTYPE_ID = 841
        private const val VIEWTYPE_MORE_INFO = 842
        private const val VIEWTYPE_CARD = 843
    }
}
