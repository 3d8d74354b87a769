/*
 * Attaches every subclass with a locale-adjusted context, and exposes the host activity only when
 * it is an ArticleListActivity, otherwise null.
 */
package dk.jp.android.features.shared

import android.content.Context
import androidx.fragment.app.Fragment
import app.ui.applyLocaleContext
import dk.jp.android.features.articleList.ArticleListActivity

open class BaseFragment : Fragment() {
    val articleListActivity: ArticleListActivity?
        get() = activity as? ArticleListActivity

    override fun onAttach(context: Context) {
        super.onAttach(context.applyLocaleContext())
    }
}
