/*
 * Common RecyclerView holder base that the list's view holders extend.
 */
package viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view)
