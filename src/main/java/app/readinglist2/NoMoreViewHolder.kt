package app.readinglist2

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The footer row shown when the reading list has no more pages.
 */
class NoMoreViewHolder(view: View) : RecyclerView.ViewHolder(view)
