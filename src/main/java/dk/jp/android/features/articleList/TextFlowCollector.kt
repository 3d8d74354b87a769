/*
 * Collects nullable title strings and, on the main dispatcher, shows each one in the activity
 * header's title view and shows its divider too. It hides both when the text is missing.
 */
package dk.jp.android.features.articleList

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class TextFlowCollector(
    private val scope: CoroutineScope,
    private val activity: ArticleListActivity
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        publishTitle(value)
    }

    suspend fun publishTitle(s: String?) {
        scope.launch(Dispatchers.Main) {
            // Nothing happens when the header or its title view is null. The divider is looked up
            // on its own and may be absent.
            activity.getHeader()?.titleView?.also {
                val divider = activity.getHeader()?.titleDivider
                // Null, empty or whitespace-only text hides both views but leaves the previous
                // text set.
                if (s.isNullOrBlank()) {
                    it.visibility = View.GONE
                    divider?.visibility = View.GONE
                } else {
                    it.text = s
                    it.visibility = View.VISIBLE
                    divider?.visibility = View.VISIBLE
                }
            }
        }
    }

}
