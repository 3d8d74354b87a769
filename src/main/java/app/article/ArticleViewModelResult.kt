/*
 * Carries an article load's outcome: its state, the optional article and a tracking flag.
 */
package app.article

import app.ui.ResultState
import dk.jp.android.entities.capi.article.Article

data class ArticleViewModelResult(
    val resultState: ResultState,
    val article: Article? = null,
    val shouldTrack: Boolean = false
) {

    companion object {
        /**
         * A null article yields ERROR and a non-null one SUCCESSFUL, so LOADING never comes from
         * this factory.
         */
        fun create(article: Article?, shouldTrack: Boolean) =
                ArticleViewModelResult(
                    if (article != null) ResultState.SUCCESSFUL
                    else ResultState.ERROR, article, shouldTrack
                )
    }
}
