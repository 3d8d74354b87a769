/*
 * Collects nullable strings from a flow and, on the main dispatcher, turns them into an update
 * flag that is passed to the activity's app update listener setup.
 */
package dk.jp.android.features.articleList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import java.util.Locale

internal class LanguageTypeCollector(
    private val scope: CoroutineScope,
    private val activity: ArticleListActivity
) : FlowCollector<String?> {
    /**
     * Returns as soon as the Main job is launched, before the listener is set up.
     */
    override suspend fun emit(value: String?) {
        publishLanguage(value)
    }

    suspend fun publishLanguage(s: String?) {
        scope.launch(Dispatchers.Main) {
            // Locale.ROOT keeps the match independent of the device locale. For example,
            // "Immediate" gives 1, while null or "later" calls nothing.
            s?.lowercase(Locale.ROOT)?.let {
                // "flexible" maps to 0, "immediate" to 1; anything else is ignored
                when (it) {
                    "flexible" -> 0
                    "immediate" -> 1
                    else -> null
                }?.also { flag ->
                    activity.setupAppUpdateInfoListener(flag)
                }
            }
        }
    }

}
