/*
 * Shows search results for an ArticleListActivity, using the view model that the activity holds
 * behind a weak reference. onCreateView sets up the results list, restores the scroll position
 * captured by the last onStop, and starts three view-scoped collectors that push results, messages
 * and state strings onto the list on the main thread. onResume and onStop install and remove the
 * toolbar query listener, and onStop also removes the scroll listener. Submitted queries go to the
 * shared view model, and the scroll listener tells it whether the end of the list is near.
 */
package dk.jp.android.features.search

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.search.SearchResultsAdapter
import app.search.SearchViewModel
import app.ui.JPTracking
import app.ui.getTagName
import app.ui.nullIfBlank
import app.ui2.FragmentSearchBinding
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dagger.hilt.android.AndroidEntryPoint
import dk.jp.android.entities.capi.searchResults.SearchDocsItem
import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.android.features.shared.BaseFragment
import dk.jp.common.JPLog
import dk.watchmedier.mediawatch.R
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

@AndroidEntryPoint(BaseFragment::class)
class SearchFragment : Hilt_SearchFragment() {

    @Inject
    lateinit var jpTracking: JPTracking

    /**
     * Non-null only between onCreateView and onDestroyView; callers use safe calls because
     * lifecycle callbacks and coroutines can run outside that window.
     */
    private var binding: FragmentSearchBinding? = null

    /**
     * Looked up again on every access; null when the host is not an ArticleListActivity or the
     * weak reference has been cleared, and then no collectors start and scroll checks do nothing.
     */
    private val viewModel: SearchViewModel?
        get() = (activity as? ArticleListActivity)?.sharedViewModelRef?.get()

    /**
     * Read from the live RecyclerView, so it is null once onDestroyView detaches the adapter, even
     * though resultsAdapter still exists.
     */
    private val adapter: SearchResultsAdapter?
        get() = binding?.searchResults?.adapter as? SearchResultsAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The field is assigned only after this block returns, so code inside uses the lambda
        // parameter; the Main-dispatched launches run later and see the assigned field.
        binding = FragmentSearchBinding.inflate(inflater, container, false).also { binding ->
            if (::jpTracking.isInitialized) {
                // jpTracking may not be injected yet, so the screen view is sent only when the
                // isInitialized check passes.
                val screenName = getTagName()
                jpTracking.trackScreenView(screenName)
            }
            (activity as? ArticleListActivity)?.let { actList ->
                lifecycleScope.launch(Dispatchers.Main) {
                    actList.updateToolbar(null)
                    actList.setDividerColor(
                        ContextCompat.getColor(actList, R.color.colorPrimary)
                    )
                }
                // Pan mode lasts while this fragment is started; onStop puts back the activity's
                // softInputMode if it has one.
                actList.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            }

            // Configure the adapter to show the SearchResults
            // Add them to the RV
            binding.searchResults.adapter = resultsAdapter
            binding.searchResults.layoutManager = LinearLayoutManager(context)
            // The empty and loading views are passed as weak references.
            binding.searchResults.setEmptyView(WeakReference(binding.emptyView))
            binding.searchResults.setLoadingView(WeakReference(binding.progress))
            // Added here for the first creation; onStart removes and re-adds it, so it is never
            // registered twice.
            binding.searchResults.addOnScrollListener(scrollListener)

            // If reading the orientation fails, it becomes null, which the next step treats as not
            // landscape.
            val orientation = try {
                resources.configuration.orientation
            } catch (e: Exception) {
                JPLog.d(Firebase.crashlytics, getTagName(), e, "")
                null
            }

            // Landscape gets HORIZONTAL lines; portrait, any other value and null get VERTICAL. If
            // construction throws, no divider is added.
            val divider = try {
                DividerItemDecoration(
                    binding.searchResults.context,
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) DividerItemDecoration.HORIZONTAL
                    else DividerItemDecoration.VERTICAL
                )
            } catch (e: Exception) {
                JPLog.d(Firebase.crashlytics, getTagName(), e, "")
                null
            }
            if (divider != null) {
                binding.searchResults.addItemDecoration(divider)
            }

            // A reference check: layoutState is Bundle.EMPTY until the first onStop replaces it.
            // That new Bundle may still lack the key, which gives a null lastState.
            if (layoutState != Bundle.EMPTY) {
                // API 33 and later use the typed getParcelable; older versions use the deprecated
                // untyped one.
                val lastState = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) layoutState.getParcelable(
                    LAYOUT_MANAGER_STATE_KEY, Parcelable::class.java
                )
                else @Suppress("DEPRECATION") layoutState.getParcelable(
                    LAYOUT_MANAGER_STATE_KEY
                )
                if (lastState != null) {
                    binding.searchResults.layoutManager?.onRestoreInstanceState(lastState)
                }
            }

            // Each flow is collected on Dispatchers.Default in the view lifecycle scope.
            // flowWithLifecycle pauses collection below STARTED and resumes it on the next start.
            // Each collector switches back to Main before it touches views.
            viewModel?.let { viewModel ->
                val viewOwner = viewLifecycleOwner
                viewOwner.lifecycleScope.launch(Dispatchers.Default) {
                    viewModel.getSearchDocsFlow().flowWithLifecycle(viewOwner.lifecycle, Lifecycle.State.STARTED)
                        .collect(ResultsCollector(this, this@SearchFragment))
                }
                viewOwner.lifecycleScope.launch(Dispatchers.Default) {
                    viewModel.getTeaserFlow().flowWithLifecycle(viewOwner.lifecycle, Lifecycle.State.STARTED)
                        .collect(MsgCollector(this, binding))
                }
                viewOwner.lifecycleScope.launch(Dispatchers.Default) {
                    viewModel.getSearchStateFlow().flowWithLifecycle(viewOwner.lifecycle, Lifecycle.State.STARTED)
                        .collect(SaveStateCollector(this, binding))
                }
            }
            // Passing true is what lets the keyboard and search focus be requested on the first
            // creation.
            updateToolbar(true)
        }
        // Safe because the binding was assigned just above.
        return binding!!.root
    }

    override fun onDestroyView() {
        // The adapter and layout manager are detached before the binding is dropped. The
        // resultsAdapter field keeps its data for the next view.
        binding?.searchResults?.apply {
            adapter = null
            layoutManager = null
        }
        binding = null
        super.onDestroyView()
    }

    override fun onPause() {
        (activity as? ArticleListActivity)?.getToolbarBinding()?.apply {
            // Hidden while paused; updateToolbar from onResume makes it visible again.
            searchView.visibility = View.GONE
        }
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
        binding?.searchResults?.apply {
            // Removing first keeps a single registration, since onCreateView has already added
            // this listener.
            removeOnScrollListener(scrollListener)
            addOnScrollListener(scrollListener)
        }
    }

    override fun onResume() {
        super.onResume()
        // Refresh first, then accept queries, then show the toolbar without forcing the keyboard.
        adapter?.refresh()
        enableQueryTextListener(true)
        updateToolbar(false)
    }

    override fun onStop() {
        // Mirrors onResume and onStart: the query listener goes first, then the scroll listener.
        enableQueryTextListener(false)
        binding?.searchResults?.removeOnScrollListener(scrollListener)
        (activity as? ArticleListActivity)?.let { al ->
            al.softInputMode?.let { softInputMode ->
                al.window.setSoftInputMode(softInputMode)
            }
            // Tells the shared view model to stop loading while the search is not visible.
            al.sharedViewModelRef.get()?.handleStopLoading()
        }
        // A fresh Bundle is created so that onCreateView's Bundle.EMPTY check sees a saved state,
        // even when the layout manager returns null.
        layoutState = Bundle()
        binding?.searchResults?.layoutManager?.onSaveInstanceState()?.let {
            layoutState.putParcelable(LAYOUT_MANAGER_STATE_KEY, it)
        }
        super.onStop()
    }

    /**
     * Created once per fragment instance and attached to each new view, so results survive view
     * recreation.
     */
    private var resultsAdapter = SearchResultsAdapter()

    private var layoutState: Bundle = Bundle.EMPTY

    // Should prefetchThreshold number of items remain in the list ask for more
    private val prefetchThreshold = 5
    /**
     * On each downward or zero scroll, it sends onConnectionChanged(true) when lastVisible +
     * prefetchThreshold >= total, and false otherwise. Example: with total 20, lastVisible 14
     * gives 19, so false; lastVisible 15 gives 20, so true.
     */
    private val scrollListener =
        object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // If we are scrolling down (i.e. the next item should be revealed) then we
                // must check if we need to make the service call

                if (dy >= 0) {
                    (binding?.searchResults?.layoutManager as? LinearLayoutManager)?.let { manager ->
                        val total = manager.itemCount
                        val lastVisible = manager.findLastVisibleItemPosition()
                        // Request new data to get new items if <prefetchThreshold
                        // left before the last item in the
                        // total number of entries
                        viewModel?.let { vm ->
                            vm.onConnectionChanged(lastVisible + prefetchThreshold >= total)
                        }
                    }
                }
            }
        }

    /**
     * Set watcher to look for when the user changes the query
     */
    private fun enableQueryTextListener(enable: Boolean) {
        // Runs on Main in the fragment scope. Passing false installs null, which detaches the
        // listener that holds this fragment.
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                (activity as? ArticleListActivity)?.getToolbarBinding()?.searchView?.setOnQueryTextListener(
                    if (enable) QueryTextListener(this@SearchFragment)
                    else null
                )
            } catch (e: Exception) {
                JPLog.e(Firebase.crashlytics, getTagName(), e)
            }
        }
    }

    /**
     * One flag per fragment instance, starting true; it is cleared only by the first
     * updateToolbar(true) that runs.
     */
    val toolbarUpdatePending = AtomicBoolean(true)

    /**
     * Always makes the search view visible and hides the logo; the flag then decides between
     * focusing the search and focusing the fragment view.
     */
    private fun updateToolbar(incrementalTitle: Boolean) {
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                (activity as? ArticleListActivity)?.let { actList ->
                    actList.getToolbarBinding()?.let { toolbarBinding ->
                        toolbarBinding.searchView.visibility = View.VISIBLE
                        toolbarBinding.logo.visibility = View.GONE
                        // compareAndSet(true, false) is only tried when the caller passed true
                        // and succeeds only while the flag still holds true, so the keyboard and
                        // search focus are requested once, on the first view creation; onResume
                        // passes false, which never tries it and instead focuses the
                        // fragment view.
                        if (incrementalTitle && toolbarUpdatePending.compareAndSet(true, false)) {
                            actList.showKeyboard(toolbarBinding.searchView.rootView)
                            toolbarBinding.searchView.rootView.requestFocus()
                        } else {
                            this@SearchFragment.view?.requestFocus()
                        }
                    }
                }
            } catch (e: Exception) {
                JPLog.e(Firebase.crashlytics, getTagName(), e)
            }
        }
    }

    companion object {
        /**
         * Key in layoutState under which the layout manager's saved state is stored.
         */
        const val LAYOUT_MANAGER_STATE_KEY = "LAYOUT_MANAGER_STATE_KEY"
    }

    /**
     * Holds the fragment strongly, so onStop clears it from the search view.
     */
    private class QueryTextListener(private val fragment: SearchFragment) :
        SearchView.OnQueryTextListener {

        /**
         * Get all of the search results that match the query
         */
        override fun onQueryTextSubmit(query: String?): Boolean {
            // Null or blank queries do nothing. Any other query is sent to the shared view model,
            // and the keyboard is then hidden. Either way, true is returned.
            query?.let { q ->
                q.nullIfBlank()?.let { nbq ->
                    try {
                        (fragment.activity as? ArticleListActivity)?.let { actList ->
                            actList.sharedViewModelRef.get()?.handleSearchQuery(nbq)
                            actList.getToolbarBinding()?.searchView?.let {
                                actList.hideKeyboard(it)
                            }
                        }
                    } catch (e: Exception) {
                        JPLog.e(Firebase.crashlytics, fragment.getTagName(), e)
                    }
                }
            }
            return true
        }

        /**
         * Called every time the search text changes. Not used here.
         */
        override fun onQueryTextChange(newText: String?): Boolean {
            // Returns true for every change, so the SearchView treats it as handled, with no
            // suggestions or other handling.
            return true
        }
    }

    /**
     * emit starts a Main coroutine instead of switching context, so it returns at once. It reads
     * fragment.adapter when that coroutine runs, so nothing is set if the view is gone by then.
     */
    private class ResultsCollector(
        private val scope: CoroutineScope,
        private val fragment: SearchFragment
    ) : FlowCollector<List<SearchDocsItem>> {
        override suspend fun emit(value: List<SearchDocsItem>) {
            scope.launch(Dispatchers.Main) {
                fragment.adapter?.setResults(value)
            }
        }
    }

    /**
     * Holds the binding captured at view creation and writes each message, including null, to the
     * results list.
     */
    private class MsgCollector(
        private val scope: CoroutineScope,
        private val binding: FragmentSearchBinding
    ) : FlowCollector<String?> {
        override suspend fun emit(value: String?) {
            scope.launch(Dispatchers.Main) {
                binding.searchResults.setMsg(value)
            }
        }
    }

    /**
     * Passes each state string from the view model to the results list, on Main, using the binding
     * captured at view creation.
     */
    private class SaveStateCollector(
        private val scope: CoroutineScope,
        private val binding: FragmentSearchBinding
    ) : FlowCollector<String> {
        override suspend fun emit(value: String) {
            scope.launch(Dispatchers.Main) {
                binding.searchResults.setSaveInstanceState(value)
            }
        }
    }
}
