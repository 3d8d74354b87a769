package dk.jp.android.features.articleList

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.dns.NetworkConnectivityMonitor
import app.network.bff.SyncMode
import app.stickyheader.StickyHeaderDecoration
import app.ui.JPTracking
import app.ui.getTagName
import app.ui.showMissingInternetUniversal
import app.ui.showTechnicalErrorUniversal
import app.ui2.ArticleListBinding
import articlelist.ArticleListAdapter
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent
import dk.jp.android.entities.capi.menu.SectionsItem
import dk.watchmedier.mediawatch.R
import java.lang.ref.WeakReference
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The article list of one section (the front page first): its zones' articles with sticky zone
 * headers, and pull to refresh. The drawer and the bottom navigation switch its section through
 * [onDrawerItemClicked]; the rows come from the activity's [ArticleListViewModel].
 */
class ArticleListFragment : Hilt_ArticleListFragment() {

    companion object {
        private const val SECTION_KEY = "section_key"
        /**
         * sectionOf maps this url to "frontpage", so the free front page is the default.
         */
        private const val DEFAULT_SECTION_URL = "frontpage_free"
    }

    @Inject
    lateinit var jpTracking: JPTracking

    private val viewModel: ArticleListViewModel by activityViewModels()
    private val adapter = ArticleListAdapter()
    private var binding: ArticleListBinding? = null
    private var section: SectionsItem? = null
    private var shownSectionUrl: String? = null

    /**
     * Content collected for any other url is ignored, so this url decides which section's rows are
     * drawn.
     */
    fun getCurrentSectionUrl(): String = section?.url ?: DEFAULT_SECTION_URL

    /** Shows [section]; called before the fragment is attached too, then it is shown on creation. */
    fun onDrawerItemClicked(section: SectionsItem) {
        // The section is stored even without a view; onViewCreated shows it later.
        this.section = section
        if (binding != null) showSection()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A section set through onDrawerItemClicked before onCreate wins over the saved one.
        if (section == null && savedInstanceState != null) {
            // The typed getParcelable exists from API 33; older versions use the deprecated
            // untyped call.
            section = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getParcelable(SECTION_KEY, SectionsItem::class.java)
            } else {
                @Suppress("DEPRECATION")
                savedInstanceState.getParcelable(SECTION_KEY)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // section may be null, and a null is stored then; onCreate then keeps the default url.
        outState.putParcelable(SECTION_KEY, section)
        super.onSaveInstanceState(outState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ArticleListBinding.inflate(inflater, container, false)
        this.binding = binding
        val recyclerView = binding.articleList
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter
        // The decoration wraps the list in a layout holding the pinned header, so the refresh
        // layout asks the list itself whether it can still scroll up.
        recyclerView.addItemDecoration(StickyHeaderDecoration(WeakReference(recyclerView), adapter))
        binding.swipeRefresh.setOnChildScrollUpCallback { _, _ -> recyclerView.canScrollVertically(-1) }
        binding.swipeRefresh.setColorSchemeResources(R.color.colorPrimary)
        binding.swipeRefresh.setOnRefreshListener {
            // refreshData suspends, so the spinner is cleared only after it returns, whatever the
            // result.
            lifecycleScope.launch(Dispatchers.Main) {
                articleListActivity?.refreshData(SyncMode.ONLINE_WITH_FALLBACK)
                // binding is read again after the suspension because the view may have been
                // destroyed meanwhile.
                this@ArticleListFragment.binding?.swipeRefresh?.isRefreshing = false
            }
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This collection lives with the view and pauses below STARTED. It resumes when the view
        // returns, and the StateFlow then replays its latest value.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            // The flow is shared with the activity, so it can still hold another section's rows;
            // the url check skips them.
            viewModel.getSectionContent()
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .collect { content ->
                    if (content != null && content.sectionUrl == getCurrentSectionUrl()) showContent(content)
                }
        }
        // This comes after the collector is set up, so the loaded rows reach a listening
        // collector.
        showSection()
    }

    override fun onDestroyView() {
        // The adapter is a field that outlives the view; detaching it lets the old RecyclerView
        // go.
        binding?.articleList?.adapter = null
        binding = null
        super.onDestroyView()
    }

    private fun showSection() {
        val binding = binding ?: return
        // Without a title (the front page) the toolbar shows the logo.
        val title = section?.getDisplayTitle(binding.root.context)?.takeIf { it.isNotBlank() }
        articleListActivity?.let { activity ->
            activity.setDividerColor(ContextCompat.getColor(activity, R.color.colorPrimary))
            activity.updateToolbar(title)
        }
        // Until Hilt has injected jpTracking, the screen view is not tracked.
        if (::jpTracking.isInitialized) jpTracking.trackScreenView(title ?: getTagName())
        // The spinner shows only on an empty list; otherwise the old rows stay until the new ones
        // arrive.
        if (adapter.itemCount == 0) binding.progress.visibility = View.VISIBLE
        val url = getCurrentSectionUrl()
        // This runs in the fragment's scope, not the view's, so the load continues while the view
        // is recreated.
        lifecycleScope.launch(Dispatchers.Main) { viewModel.loadSection(url) }
    }

    private suspend fun showContent(content: ArticleListViewModel.SectionContent) {
        val binding = binding ?: return
        // The types are keyed by position, so they are replaced before the rows they describe.
        adapter.itemTypes = content.data.positionTemplates
        adapter.articleListContent = content.data.articleListContent
        // Another section starts at its top; a refresh of the same one keeps the reader's place.
        if (content.sectionUrl != shownSectionUrl) binding.articleList.scrollToPosition(0)
        shownSectionUrl = content.sectionUrl
        binding.progress.visibility = View.GONE
        // No rows is reported as missing internet when offline, and as a technical error
        // otherwise.
        if (content.data.articleListContent.isEmpty()) {
            if (NetworkConnectivityMonitor.isConnected()) binding.emptyContent.showTechnicalErrorUniversal()
            else binding.emptyContent.showMissingInternetUniversal()
            binding.emptyLayout.visibility = View.VISIBLE
        } else {
            binding.emptyLayout.visibility = View.GONE
        }
    }
}

/** The injector Hilt generates for an entry-point fragment, declared by hand for Hilt_ArticleListFragment. */
@EntryPoint
@InstallIn(FragmentComponent::class)
interface ArticleListFragmentInjector {
    fun inject(fragment: ArticleListFragment)
}
