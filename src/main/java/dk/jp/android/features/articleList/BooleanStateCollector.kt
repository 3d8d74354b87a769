/*
 * Receives each Boolean from a flow and, without making the emitter wait, launches a main-thread
 * coroutine in the given scope that hands the value to ShowSwitchHandler.
 */
package dk.jp.android.features.articleList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class BooleanStateCollector(
    private val scope: CoroutineScope,
    private val activity: ArticleListActivity,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        scope.launch(Dispatchers.Main) {
            ShowSwitchHandler(value, activity).handle()
        }
    }
}
