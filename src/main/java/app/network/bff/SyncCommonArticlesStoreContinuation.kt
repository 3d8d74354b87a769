/*
 * Puts one article into the article cache under its idString.
 */
package app.network.bff

import dk.jp.android.entities.capi.article.Article

internal fun FirestoreRepository.syncCommonArticlesStore(article: Article) = let {
    getArticleCache().put(article.idString, article)
}
