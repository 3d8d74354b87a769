/*
 * Gives the activity's ViewModelStore as a zero-argument function, reading it on each invocation.
 */
package dk.jp.android.features.articleList

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class ViewModelStoreProvider(
    private val activity: ComponentActivity
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
