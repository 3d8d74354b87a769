package dk.jp.android.features.articleList

import android.app.Activity
import app.auth.AuthManager
import app.auth3.LoginAwareViewModel
import app.network.bff.BFFRepositoryContract
import app.network.bff.SyncMode
import app.network.bff.SyncResult
import app.status.DataStatus
import app.ui.extractAnySectionId
import app.ui.nullIfBlank
import articlelist.ArticleListItemType
import dagger.hilt.android.lifecycle.HiltViewModel
import dk.jp.android.entities.bff.gift.GiftStatistics
import dk.jp.android.entities.bff.gift.GiftedContentCreated
import dk.jp.android.entities.frapi.frontpage.Frontpage
import dk.jp.android.entities.spreaker.showEpisodes.SpreakerShowEpisodes
import frontpage.ArticleListData
import frontpage.ArticleListHeader
import java.lang.ref.WeakReference
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import network.bff.BffService
import okhttp3.HttpUrl

/**
 * The launcher screen's data: syncs the front pages with the backend ([refresh]) and turns the
 * front page of a section into the rows of the article list ([loadSection], [getSectionContent]).
 * Shared by the activity and its article list fragment.
 */
@HiltViewModel
class ArticleListViewModel @Inject constructor(
    private val dataRepository: BFFRepositoryContract,
    authManager: AuthManager,
) : LoginAwareViewModel(authManager) {

    companion object {
        /**
         * These are prefixes, matched ignoring case, so "FRONTPAGE_free" and any longer url that
         * starts with one count too.
         */
        private val freePageUrls = listOf("frontpage/free", "frontpage_free")
        private val latestNewsUrls = listOf("latestnews", "latest_news", "latestNews")

        /**
         * This is also true for a null or blank url.
         */
        fun isFrontPage(url: String?): Boolean = sectionOf(url) == "frontpage"

        /**
         * The id of the front page a section url shows: "frontpage" for the free front page,
         * "latestNews" for the latest news, otherwise the section id in the url (or the url itself).
         */
        fun sectionOf(url: String?): String = when {
            // Examples: null gives "frontpage".
            url.isNullOrBlank() -> "frontpage"
            freePageUrls.any { url.startsWith(it, ignoreCase = true) } -> "frontpage"
            // Latest-news urls must match whole, ignoring case: "latest_news" gives "latestNews",
            // but "latest_news/x" does not.
            latestNewsUrls.any { url.equals(it, ignoreCase = true) } -> "latestNews"
            else -> url.extractAnySectionId() ?: url
        }
    }

    /** A section url with the rows built from its front page. */
    class SectionContent(val sectionUrl: String, val data: ArticleListData)

    /**
     * This stays null until the first loadSection finishes.
     */
    private val sectionContent = MutableStateFlow<SectionContent?>(null)
    private var currentSectionUrl: String? = null

    fun getSectionContent(): StateFlow<SectionContent?> = sectionContent

    /** The repository uses the activity to tell when the app was in the background too long. */
    fun addObserver(activityReference: WeakReference<ArticleListActivity>) {
        // get() may already be null; a WeakReference to null is passed on then.
        dataRepository.attachActivity(WeakReference<Activity>(activityReference.get()))
    }

    /** Syncs the front pages (and the menu and articles they need) in [syncMode]. */
    suspend fun refresh(syncMode: SyncMode): SyncResult =
        dataRepository.fetchFrontpageState(syncMode, sectionOf(currentSectionUrl))

    /** Loads the rows of the section at [url]; a null url reloads the section shown. */
    suspend fun loadSection(url: String?) {
        // With a null url and nothing loaded before, nothing happens.
        val sectionUrl = url ?: currentSectionUrl ?: return
        // This is set before the suspension, so a later call with another url makes this call's
        // result stale.
        currentSectionUrl = sectionUrl
        // Without a stored front page the section shows no rows, and the list its empty state.
        val data = dataRepository.fetchFrontpage(sectionOf(sectionUrl))?.let { buildArticleList(it, isFrontPage(sectionUrl)) }
            ?: ArticleListData(emptyList(), emptyMap(), null)
        // A slower load of a section left in the meantime does not replace the one shown.
        if (currentSectionUrl == sectionUrl) sectionContent.value = SectionContent(sectionUrl, data)
    }

    /**
     * Each zone becomes a header row (when it has a title) and its articles: the first article
     * of the page is the top article, zones laid out as "most read" get ranked rows. The job ads
     * close the front page.
     */
    private suspend fun buildArticleList(frontpage: Frontpage, withJobAds: Boolean): ArticleListData {
        val content = mutableListOf<ArticleListContent>()
        val types = mutableMapOf<Int, ArticleListItemType>()
        // A zone without articles adds no header either.
        frontpage.zones.forEach { zone ->
            val articles = zone.FRAPIArticles.orEmpty()
            if (articles.isEmpty()) return@forEach
            // The layout match ignores case and underscores, so "MOST_READ", "mostRead" and
            // "most_read_list" all qualify.
            val mostRead = zone.layout?.lowercase(Locale.ROOT)?.replace("_", "")?.contains("mostread") == true
            zone.title?.nullIfBlank()?.let { title ->
                types[content.size] = ArticleListItemType.BLOCK_HEADER
                content += ArticleListHeader(null, title, zone.identifier, zoneMetadata = zone.metadata)
            }
            articles.forEachIndexed { index, article ->
                types[content.size] = when {
                    // Ranks run from 1 in each most-read zone and are written onto the article
                    // object itself.
                    mostRead -> ArticleListItemType.MOST_READ_FRAPI_ARTICLE.also { article.mostReadRanking = index + 1 }
                    // Only headers come before the page's first article, so only that article is
                    // the top one. In a most-read first zone, that article stays ranked, and no
                    // top article follows.
                    content.all { it is ArticleListHeader } -> ArticleListItemType.TOP_FRAPI_ARTICLE
                    else -> ArticleListItemType.STANDARD_FRAPI_ARTICLE
                }
                content += article
            }
        }
        if (withJobAds) {
            // Job ads are added only when isFrontPage held for the section url.
            dataRepository.getJobAds().forEach { jobAd ->
                types[content.size] = ArticleListItemType.JOB_AD
                content += jobAd
            }
        }
        return ArticleListData(content, types, null)
    }

    suspend fun fetchShowEpisodes(url: HttpUrl): SpreakerShowEpisodes? =
        withContext(Dispatchers.IO) { EpisodesFetcher(url).fetch() }

    suspend fun fetchGiftStatistics(): Pair<DataStatus, GiftStatistics?> =
        BffService.getGiftStatistics(authManager.getAccessManagementRequestBody())

    suspend fun createGiftedContent(articleId: Int): Pair<DataStatus, GiftedContentCreated?> =
        BffService.createGiftedContent(authManager.getAccessManagementRequestBody(), articleId)
}
