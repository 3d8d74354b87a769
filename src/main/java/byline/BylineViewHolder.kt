/*
 * Base for byline holders: bind2 fills the views from an entry, and clear drops text selection.
 */
package byline

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BylineViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind2(content: BylineContent)
    abstract fun clear()
}
