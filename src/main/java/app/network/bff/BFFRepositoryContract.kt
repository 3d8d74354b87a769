/*
 * Declares what a frontpage repository offers: a loading flag as a StateFlow, activity and
 * presenter hooks held through weak references, an article cache, and suspend fetches for
 * frontpages, articles, lists, service pages and job ads.
 */
package app.network.bff

import android.app.Activity
import app.menu.MenuChangedListener
import dk.jp.android.entities.capi.article.Article
import dk.jp.android.entities.capi.servicePage.ServicePage
import dk.jp.android.entities.capi.template.ArticleListTemplate
import dk.jp.android.entities.frapi.frontpage.Frontpage
import dk.jp.android.entities.frapi.frontpage.article.FRAPIArticle
import dk.jp.android.entities.jobAds.JobAd
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.StateFlow

interface BFFRepositoryContract {
	
	/**
	 * Observable of concurrent loading.
	 */
	fun observeLoading(): StateFlow<Boolean>
	
	/**
	 * Attaches an activity.
	 */
	fun attachActivity(activity: WeakReference<Activity>)
	
	/**
	 * Binds the presenter.
	 */
	fun bindPresenter(presenter: WeakReference<MenuChangedListener?>)
	
	/**
	 * Detaches the activity.
	 */
	fun detachActivity(activity: WeakReference<Activity>)
	
	/**
	 * BFFRepository's article sync merges fetched articles into the map this returns, keyed by
	 * string id.
	 */
	fun getArticleCache(): Map<String, Article>
	
	fun clearCache()
	
	/**
	 * Fetches the frontpage state using the given sync method.
	 */
	suspend fun fetchFrontpageState(method: SyncMode, currentFrontpageId: String): SyncResult
	suspend fun getJobAds(): Set<JobAd>
	/**
	 * In BFFRepository, null when the id is missing from its in-memory frontpage map.
	 */
	suspend fun fetchFrontpage(frontpageId: String): Frontpage?
	
	suspend fun fetchArticle(id: String, method: SyncMode): Article?
	suspend fun fetchArticles(ids: Set<Int>, method: SyncMode): kotlin.collections.List<FRAPIArticle>
	suspend fun fetchArticleList(id: String): ArticleListTemplate?
	suspend fun fetchServicePage(id: String): ServicePage?
}
