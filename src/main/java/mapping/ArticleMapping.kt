package mapping

import dk.jp.android.entities.capi.article.Article

/**
 * The id an article is reported under in analytics and crash reports: its numeric id, or its
 * string id when it has no numeric one.
 */
fun identifierOf(article: Article): String =
    if (article.id != 0) article.id.toString() else article.idString
