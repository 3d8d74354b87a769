/*
 * Wraps one call that shows the consent management platform for the article list activity, so
 * callers can use it as a suspending function.
 */
package dk.jp.android.features.articleList

import dk.jp.android.features.consentManagement.ConsentManagementInterface

internal class ConsentBoxCoroutine(
    private val cmi: ConsentManagementInterface,
    private val activity: ArticleListActivity
) {
    suspend operator fun invoke() {
        cmi.showCMP(activity)
    }
}
