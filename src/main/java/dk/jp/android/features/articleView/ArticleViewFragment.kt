/*
 * Displays a single article as a list of content rows and shows or removes a paywall child
 * fragment based on user access data. The fragment reads the article id and referrer from its
 * arguments and asks the view model to load the article. It then collects two flows: article state
 * drives the loading, error and content views, while access data recomputes the paywall and scroll
 * lock. Rows come from buildItems, plus a footer and an optional related-articles row, and replace
 * the adapter's whole list. Lifecycle callbacks pause and resume the adapter's web views, register
 * for consent updates, and refresh the article when connected.
 */
package dk.jp.android.features.articleView

import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import config.AppConfig.place_article_reading_list_control_under_header
import app.article.ArticleContentAdapter
import app.article.SharedFlags
import app.dns.NetworkConnectivityMonitor
import app.ui.filterImages
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent
import app.ui2.ArticleViewBinding
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.capi.article.Article
import dk.jp.android.features.consentManagement.ConsentManagementInterface
import dk.jp.android.features.consentManagement.ConsentsHaveBeenUpdatedInterface
import dk.jp.common.JPLog
import dk.jp.jpauthmanager.entities.internal.UserAccessData
import dk.watchmedier.mediawatch.R
import article.content.Content
import article.content.ArticleFooterContent
import article.content.ArticleHeaderContent
import article.content.ArticleMetaContent
import article.content.ArticleTopImageContent
import article.content.ArticleVideoContent
import article.content.ReadingListControlContent
import article.content.RelatedArticlesContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import mapping.identifierOf
import app.article2.ArticleContentHtmlParser
import app.readstatus.ReadStatusStore
import app.ui.CodeThrottle
import app.ui.JPTracking
import app.ui.ResultState
import app.ui.SectionColors
import app.ui.SnowplowTracker
import app.ui.createSnackbar
import app.ui.getTagName
import app.ui.isLocked
import app.ui.lockPortrait
import app.ui.parseColor
import app.ui.showGiftTechnicalError
import app.ui.showMissingInternetUniversal
import app.ui.showTechnicalErrorUniversal
import app.ui.styleSnackbar
import app.ui.toggleNotifications
import java.lang.ref.WeakReference
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Implements the paywall's listener so the paywall child can request login, and the consent
 * interface so related items refresh when consents change.
 */
@Suppress("TooManyFunctions")
class ArticleViewFragment : Hilt_ArticleViewFragment(),
    PaywallFragment.OnFragmentInteractionListener,
    ConsentsHaveBeenUpdatedInterface {

    /**
     * Holds the argument keys and the row-building logic; buildItems uses no fragment state.
     */
    companion object Factory {
        private const val ARTICLE_ID_KEY = "article_id_key"
        private const val EXTERNAL_REFERER_KEY = "external_referer_key"

        /**
         * Storing id and referrer in arguments lets them survive fragment re-creation; onCreate
         * and onCreateView read them back with the same keys.
         */
        fun create(
            articleID: String,
            externalReferer: SnowplowTracker.ReferrerSource?,
        ): ArticleViewFragment =
            ArticleViewFragment().apply {
                arguments =
                    Bundle().apply {
                        putString(ARTICLE_ID_KEY, articleID)
                        // The referrer may be null, in which case onCreate reads back null on
                        // either API branch.
                        putSerializable(EXTERNAL_REFERER_KEY, externalReferer)
                    }
            }

        /**
         * Adds the leading rows only when items is empty, then lets the HTML parser append body
         * rows to the list it receives. With an empty list and the flag off, the order is header,
         * video or top image, meta, reading-list control, then body rows. With the flag on, the
         * control comes right after the header. A non-empty list gets only body rows.
         */
        fun buildItems(
            article: Article,
            bodyText: String,
            items: MutableList<Content> = mutableListOf(),
        ): MutableList<Content> {
            if (items.isEmpty()) {
                items.add(ArticleHeaderContent(article))
                // Prefers the image marked primary among the filtered images, else the first one;
                // its small rendition URL becomes the reading-list thumbnail and may be null.
                val topImage = article.topImages?.filterImages()?.let { images ->
                    images.firstOrNull { it.primary } ?: images.firstOrNull()
                }
                val imageUrl = topImage?.small?.url
                val readingListUnderHeader: Boolean = place_article_reading_list_control_under_header
                if (readingListUnderHeader) {
                    items.add(ReadingListControlContent(imageUrl))
                }
                // A video with an iPhoneUrl takes precedence; the top image row is added only
                // without one, so at most one media row appears.
                if (article.video?.iPhoneUrl != null) {
                    items.add(ArticleVideoContent(article))
                } else if (!article.topImages.isNullOrEmpty()) {
                    items.add(ArticleTopImageContent(article))
                }
                items.add(ArticleMetaContent(article))
                if (!readingListUnderHeader) {
                    items.add(ReadingListControlContent(imageUrl))
                }
            }
            // The parser result is copied into a new mutable list so callers such as bindArticle
            // can append footer rows.
            return ArticleContentHtmlParser().parseArticleBody(bodyText, items, article).toMutableList()
        }
    }

    @Inject
    lateinit var jpTracking: JPTracking

    @Inject
    lateinit var consentManagement: ConsentManagementInterface

    @Inject
    lateinit var articleReadRepository: ReadStatusStore

    /**
     * Set in onCreateView and cleared in onDestroyView; code using the field goes through safe
     * calls.
     */
    private var binding: ArticleViewBinding? = null
    /**
     * Replaced each time an article is bound, so it describes the latest article.
     */
    private var pendingShareIntent: Intent? = null

    var articleId: String? = null
        private set
    private var externalReferer: SnowplowTracker.ReferrerSource? = null
    /**
     * Parsed from the article's metadata color on each state emission; it colors the toolbar
     * divider and the update snackbar, which falls back to the theme color when this is null.
     */
    private var colorOverride: Int? = null
    private val viewModel: ArticleViewModel by viewModels()
    /**
     * Login requests from the paywall pass through this throttle, built with a 500 ms value.
     */
    private val updateDebouncer = CodeThrottle(500L)
    private var adapter = ArticleContentAdapter()

    /**
     * Replace rather than add keeps one paywall fragment in the container; the tag lets
     * hidePaywall find it.
     */
    fun showPaywall(containerId: Int, fragment: Fragment) {
        childFragmentManager.beginTransaction()
            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            .replace(containerId, fragment, "PAYWALL_FRAGMENT")
            .commit()
    }

    fun hidePaywall() {
        // Nothing is committed when no paywall is present, so repeated calls are harmless.
        val fragment = childFragmentManager.findFragmentByTag("PAYWALL_FRAGMENT")
        if (fragment != null) {
            childFragmentManager.beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .remove(fragment)
                .commit()
        }
    }

    /**
     * The referrer parameter is left out, not sent empty, when the article was opened without one.
     */
    fun logArticleOpen(articleIdentifier: String, externalReferer: String?) {
        Firebase.analytics.logEvent("article_open") {
            param("article_identifier", articleIdentifier)
            if (externalReferer != null) {
                param("external_referer", externalReferer)
            }
        }
    }

    /**
     * Marks the view model's current article read, then replaces the adapter's entire list;
     * notifyDataSetChanged is used because the list is swapped wholesale rather than diffed.
     */
    fun bindArticle(article: Article) {
        if (::articleReadRepository.isInitialized) {
            viewModel.currentArticleId?.let { articleReadRepository.markAsRead(it) }
        }
        prepareShareIntent(article)
        val items = buildItems(article, article.bodyText ?: "")
        items += ArticleFooterContent(article)
        // The flag is nullable, so only an explicit true adds the related row.
        if (article.hasRelatedArticles == true) {
            items += RelatedArticlesContent(article.relatedArticles)
        }
        adapter.items = items
        adapter.notifyDataSetChanged()
    }

    /**
     * Decides whether the reader may see the article, then shows or removes the paywall, publishes
     * the result to SharedFlags and toggles scrolling. Example: a locked article needing light
     * access, with grantAccessLight true but the device limit reached, gets no access. When
     * isLocked() is false, access is granted whatever the data says.
     */
    private fun updateAccess(
        animate: Boolean = false,
        data: UserAccessData? = viewModel.userAccessData.value,
    ) {
        // Only update the paywall once the article is loaded.
        if (!viewModel.isArticleLoaded()) return
        val article = viewModel.articleState.value.article
        val isLocked = article.isLocked()
        // A null article counts as not needing light access.
        val needsLightAccess = article?.articleIsNeedingLightAccess ?: false

        val hasDeviceLimitBeenReached = data?.hasDeviceLimitBeenReached ?: false
        val isLoggedIn = data?.isLoggedIn ?: false

        // With no access data yet, the paywall is told an update is still pending.
        val waitingForAccessDataGettingUpdated = data?.waitingForAccessDataGettingUpdated ?: true
        val hasAccess =
            when {
                // Light-access articles check grantAccessLight and other locked ones grantAccess;
                // a reached device limit denies either, and null data denies both.
                isLocked && needsLightAccess -> (data?.grantAccessLight ?: false) && !hasDeviceLimitBeenReached
                isLocked -> (data?.grantAccess ?: false) && !hasDeviceLimitBeenReached
                else -> true
            }
        if (hasAccess) {
            this.hidePaywall()
            SharedFlags.flag.set(true)
        } else {
            showPaywall(
                R.id.placeholder_bottom,
                PaywallFragment.newInstance(
                    waitingForAccessDataGettingUpdated,
                    isLoggedIn,
                    hasDeviceLimitBeenReached,
                )
            )
            SharedFlags.flag.set(false)
        }
        val contentView = binding?.content
        val manager = contentView?.layoutManager
        // Only the layout manager installed in onCreateView can toggle scrolling, so denied access
        // also blocks scrolling past the paywall.
        if(manager is ModifyScrollabilityLayoutManager) {
            manager.setScrollingEnabled(hasAccess)
        }

        // Set by configuration changes and access-data emissions so existing rows rebind after
        // access changes.
        if (animate) {
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * The subject is the trimmed default title and the text the desktop URL; either extra may be
     * null.
     */
    fun prepareShareIntent(article: Article) {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, article.titles?.default?.trim())
            putExtra(Intent.EXTRA_TEXT, article.desktopUrl)
        }
        pendingShareIntent = shareIntent
    }

    /**
     * Updates the toolbar, binds rows and re-evaluates access on each successful emission, but
     * tracks the screen view and logs article_open only when isFirstTime is set, so later
     * emissions are not counted as new opens.
     */
    private fun showArticle(
        article: Article,
        isFirstTime: Boolean,
    ) {
        val sectionName = article.displaySectionName
        articleListActivity?.updateToolbar(sectionName, false)

        bindArticle(article)

        this.updateAccess()
        if (::jpTracking.isInitialized && isFirstTime) {
            jpTracking.trackScreenView(
                this.getTagName(),
                article.homeSectionId,
                article,
                viewModel.externalReferer
            )
            val articleIdentifier = identifierOf(article)
            this.logArticleOpen(articleIdentifier, viewModel.externalReferer?.name)
        }
    }

    /**
     * After rotation, access is recomputed with a full redraw and related items are refreshed.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        this.updateAccess(true)
        adapter.refreshRelatedItems()
    }

    /**
     * Reads the arguments written by create; onCreateView may overwrite the id again when the view
     * model holds another article.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.articleId = arguments?.getString(ARTICLE_ID_KEY)
        // API 33 added the typed getSerializable overload; older releases use the deprecated one
        // with a safe cast, which yields null for a missing or mismatched value.
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.TIRAMISU) {
            externalReferer = arguments?.getSerializable(EXTERNAL_REFERER_KEY, SnowplowTracker.ReferrerSource::class.java)
        } else {
            @Suppress("DEPRECATION")
            externalReferer = arguments?.getSerializable(EXTERNAL_REFERER_KEY) as? SnowplowTracker.ReferrerSource
        }
    }

    @Suppress("LongMethod")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The log line runs on the view model's scope off the main thread.
        viewModel.viewModelScope.launch(Dispatchers.Default) {
            JPLog.info(this@ArticleViewFragment.getTagName(), "Initializing ${viewModel.getTagName()}")
        }
        val binding = ArticleViewBinding.inflate(inflater, container, false)
        this.binding = binding
        // updateAccess checks for this layout manager type to toggle scrolling.
        binding.content.layoutManager =
            ModifyScrollabilityLayoutManager(JpApplication.getInstanceOrCreate().applicationContext)
        binding.content.adapter = adapter
        // The retry action shows the spinner and reloads the same id without passing the referrer.
        binding.constraintEmptyContent.showGiftTechnicalError(R.string.bottom_sheet_dialog_fragment_technical_error_universal) {
            this@ArticleViewFragment.binding?.progress?.visibility = View.VISIBLE
            articleId?.let {
                viewModel.loadArticle(it, onArticleUpdated = { refresh -> createUpdatedSnackbar(refresh) })
            }
        }
        // Collects only while the view is at least STARTED and restarts on return, re-delivering
        // the current state.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
            viewModel.articleState
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .collect { state ->
                    // Shows the offline or technical error view depending on connectivity.
                    suspend fun handleError(): Unit = coroutineScope {
                        // handleError suspends until the main-thread UI work has run, so the
                        // caller continues only after the error view is shown.
                        suspendCoroutine<Unit> { continuation ->
                            launch(Dispatchers.Main) {
                                if (!NetworkConnectivityMonitor.isConnected()) {
                                    binding.constraintEmptyContent.showMissingInternetUniversal()
                                } else {
                                    binding.constraintEmptyContent.showTechnicalErrorUniversal()
                                }
                                articleListActivity?.updateToolbar(null, true)
                                binding.progress.visibility = View.GONE
                                binding.contentContainer.visibility = View.GONE
                                binding.errorContainer.visibility = View.VISIBLE
                                val crashlytics = Firebase.crashlytics
                                articleId?.let { crashlytics.setCustomKey("articleId", it) }
                                // A new IllegalStateException carrying this call site's stack is
                                // logged, with the article id set as a custom key first when
                                // known.
                                JPLog.logException(
                                    crashlytics,
                                    this@ArticleViewFragment.getTagName(),
                                    IllegalStateException().fillInStackTrace()
                                )
                                continuation.resume(Unit)
                            }
                        }
                    }

                    launch(Dispatchers.Main) {
                        // Other result states are ignored, leaving the previous UI in place.
                        when (state.resultState) {
                            ResultState.LOADING -> {
                                binding.progress.visibility = View.VISIBLE
                                binding.errorContainer.visibility = View.GONE
                            }
                            ResultState.ERROR -> handleError()
                            ResultState.SUCCESSFUL -> {
                                val article = state.article
                                binding.progress.visibility = View.GONE
                                binding.errorContainer.visibility = View.GONE
                                // A successful result without an article is treated as an error.
                                if (article == null) {
                                    handleError()
                                } else {
                                    Firebase.crashlytics.setCustomKey("LatestArticleId", identifierOf(state.article))
                                    showArticle(article, state.shouldTrack)
                                    adapter.articleId = viewModel.currentArticleId
                                    binding.contentContainer.visibility = View.VISIBLE
                                }
                            }
                            else -> Unit
                        }
                    }
                    // Runs on the background collector for every emission, including loading and
                    // error states where the article may be null; a null clears the override, but
                    // the divider keeps its last color because only a non-null value is applied.
                    colorOverride = state.article?.metadata?.color?.parseColor()
                    lifecycleScope.launch(Dispatchers.Main) {
                        colorOverride?.let { articleListActivity?.setDividerColor(it) }
                    }
                }
        }
        // Each access-data emission reruns updateAccess with a redraw on the main thread;
        // updateAccess returns early until the article is loaded.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
            viewModel.userAccessData
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .collect { data ->
                    launch(Dispatchers.Main) {
                        viewModel.articleState.value.let { updateAccess(true, data) }
                    }
                }
        }

        val newId = arguments?.getString(ARTICLE_ID_KEY)
        val currentId = viewModel.currentArticleId
        // Loads only when the view model has no article or holds a different id, so a re-created
        // view for the same id reuses the loaded state.
        if (currentId == null || currentId != newId) {
            // A missing argument keeps the id already read in onCreate.
            newId?.let { articleId = it }

            articleId?.let {
                JPLog.info(this.getTagName(), "Received articleID: $it")
                binding.progress.visibility = View.VISIBLE
                // Unlike the retry path, this first load passes the referrer along with the id.
                lifecycleScope.launch(Dispatchers.Main) {
                    viewModel.loadArticle(
                        it,
                        externalReferer,
                        onArticleUpdated = { refresh -> createUpdatedSnackbar(refresh) }
                    )
                }
            }
        }
        return binding.root
    }

    /**
     * Stops web views and detaches the adapter and layout manager before dropping the binding; the
     * adapter field itself survives and is reattached by the next onCreateView.
     */
    override fun onDestroyView() {
        binding?.content?.let {
            (it.adapter as? ArticleContentAdapter)?.stopWebViews()
            it.adapter = null
            it.layoutManager = null
        }
        binding = null
        super.onDestroyView()
    }

    /**
     * Undoes what onResume set up: consent listening, running web views and the forced app-bar
     * lift; portrait is locked again.
     */
    override fun onPause() {
        if (::consentManagement.isInitialized)
            consentManagement.stopListeningToConsentsHaveBeenUpdated(this)
        adapter.pauseWebViews()
        articleListActivity?.apply {
            setAppBarLiftOnScroll(isLiftOnScroll)
            lockPortrait()
        }
        super.onPause()
    }

    /**
     * Re-registers for consent updates, resumes web views and marks related rows whose URLs are
     * now read. Holders are weak references, so collected ones are skipped, and distinct avoids
     * notifying twice for a repeated URL.
     */
    override fun onResume() {
        if (::consentManagement.isInitialized) consentManagement.listenToConsentsHaveBeenUpdated(this)
        adapter.resumeWebViews()
        if (::articleReadRepository.isInitialized) {
            adapter.relatedHolders
                .forEach { reference ->
                    val holder = reference.get()
                    holder?.getTrackedUrls()?.distinct()?.forEach { url ->
                        if (articleReadRepository.isRead(url)) {
                            holder.onArticleRead(url)
                        }
                    }
                }
        }
        articleListActivity?.apply {
            this.setAppBarLiftOnScroll(true)
            toggleNotifications()
        }
        // A refresh is requested only while the connectivity flow reports connected; offline
        // resumes keep the current article.
        if (NetworkConnectivityMonitor.getConnectedFlow().value) {
            viewModel.refreshArticle()
        }
        super.onResume()
    }

    /**
     * Does nothing when the view is gone or the adapter is of another type.
     */
    fun resetAdapter() {
        (binding?.content?.adapter as? ArticleContentAdapter)?.refreshHolders()
    }

    /**
     * Passed to loadArticle as onArticleUpdated; it shows a snackbar whose action runs onRefresh,
     * and suspends until the snackbar is shown or skipped. Both paths resume the continuation,
     * since a missing resume would leave the caller suspended.
     */
    private suspend fun createUpdatedSnackbar(onRefresh: () -> Unit): Unit =
        coroutineScope {
            suspendCoroutine<Unit> { continuation ->
                launch(Dispatchers.Main) {
                    val context = context
                    if (context == null) {
                        continuation.resume(Unit)
                        return@launch
                    }
                    val message = getText(R.string.article_view_article_updated_message).toString()
                    // Uses the article's parsed color when present, else the theme status color.
                    val backgroundColor = colorOverride ?: ContextCompat.getColor(context, R.color.status_message_background_color)
                    articleListActivity?.createSnackbar(message,
                        resources.getInteger(R.integer.article_view_article_updated_message_duration_milliseconds))
                        ?.setAction(R.string.article_view_article_updated_button) { onRefresh() }
                        ?.styleSnackbar(backgroundColor)
                        ?.show()
                    continuation.resume(Unit)
                }
            }
        }

    /**
     * Forwards the timestamp to the adapter's podcast episode rows.
     */
    fun updateTimestamp(timestamp: Long) {
        adapter.updatePodcastEpisodes(timestamp)
    }

    /**
     * Forwards the index to the adapter's podcast position.
     */
    fun updateIndex(index: Int) {
        adapter.updatePodcastPosition(index)
    }

    /**
     * Called while registered between onResume and onPause; refreshes related items on the main
     * thread and returns once that is done.
     */
    override suspend fun handleConsentUpdate() = coroutineScope {
        suspendCoroutine<Unit> { continuation ->
            launch(Dispatchers.Main) {
                adapter.refreshRelatedItems()
                continuation.resume(Unit)
            }
        }
    }

    /**
     * Invoked by the paywall; the throttle limits repeated requests, and the activity is wrapped
     * in a WeakReference so the view model does not keep it reachable.
     */
    override fun onLoginRequested() {
        updateDebouncer.withThreshold {
            articleListActivity?.let { viewModel.requestLogin(WeakReference(it)) }
        }
    }
}

/** The injector Hilt generates for an entry-point fragment, declared by hand for Hilt_ArticleViewFragment. */
@EntryPoint
@InstallIn(FragmentComponent::class)
interface ArticleViewFragmentInjector {
    fun inject(fragment: ArticleViewFragment)
}
