/*
 * Wraps a message row whose text the adapter sets at creation.
 */
package app.search

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class MessageViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    fun bind() {

    }
}
