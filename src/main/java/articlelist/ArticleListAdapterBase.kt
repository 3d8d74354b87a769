/*
 * Declares the state every article list adapter exposes on top of RecyclerDiffing: the row
 * content, position-keyed item types and a mutable header visibility flow.
 */
package articlelist

import androidx.recyclerview.widget.RecyclerView
import app.ui.RecyclerDiffing
import kotlinx.coroutines.flow.MutableStateFlow
import viewholders.BaseViewHolder

public abstract class ArticleListAdapterBase : RecyclerView.Adapter<BaseViewHolder>(), RecyclerDiffing {
    public abstract var articleListContent: List<Any>

    public abstract var itemTypes: Map<Int, ArticleListItemType>

    public abstract val headerVisibleState: MutableStateFlow<Boolean>
}
