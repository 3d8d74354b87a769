/*
 * Shows the reading list in a swipe-to-refresh recycler view and switches between the list, a
 * progress bar, an empty view and a no-access view. onCreateView inflates the binding, wires the
 * adapter, pull-to-refresh and swipe-to-delete, starts the view-model observers and asks for the
 * first page at offset 0. Two flows, one for list resources and one for access data, both feed
 * updateVisibilityState. That method runs on the main thread, checks access first, and then
 * decides from the resource status or, when no resource is given, from isReadingListEmpty.
 * _binding exists only between onCreateView and onDestroyView, so code that reads it through
 * binding does nothing once the view is gone.
 */
package dk.jp.android.features.articleReadingList

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent
import app.ui2.ReadingListBinding
import dk.jp.android.entities.bff.readingList.ReadingListWithOffset
import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.common.JPLog
import dk.watchmedier.mediawatch.R
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.common.Resource
import app.readinglist.ClearResult
import app.readinglist2.ReadingListAdapter
import readinglist.SwipeToDeleteCallback
import app.network.bff.SyncMode
import app.ui.JPTracking
import app.ui.getTagName
import app.ui.setNoAccessLoggedInVisibility
import app.ui.setNoAccessResources
import app.ui.showReadingListEmpty

/**
 * Field injection of jpTracking runs through the generated Hilt_ReadingListFragment base, which is
 * why the injector interface below is declared.
 */
class ReadingListFragment : Hilt_ReadingListFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; it stays null outside that window.
     */
    private var _binding: ReadingListBinding? = null
    private val binding get() = _binding
    /**
     * Created once per fragment instance, so it outlives each view; onDestroyView detaches it from
     * the recycler view.
     */
    private val adapter = ReadingListAdapter()
    private val viewModel: ReadingListViewModel by viewModels()

    @Inject
    lateinit var jpTracking: JPTracking

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Logging only; it runs on the view model's scope, off the main thread, and does not
        // affect setup.
        viewModel.viewModelScope.launch(Dispatchers.Default) {
            JPLog.debug(
                this@ReadingListFragment.getTagName(),
                "Initialising the ${viewModel.getTagName()}"
            )
        }


        val fragmentBinding = ReadingListBinding.inflate(inflater, container, false)
        _binding = fragmentBinding
        fragmentBinding.apply {

            // The title comes from the arguments; the toolbar is updated on the host activity's
            // scope and only when a title and activity are present.
            getTitle()?.let { toolbarTitle ->
                articleListActivity?.let { articleActivity ->
                    articleActivity.lifecycleScope.launch(Dispatchers.Main) {
                        articleActivity.setDividerColor(ContextCompat.getColor(root.context, R.color.colorPrimary))
                        articleActivity.updateToolbar(toolbarTitle)
                    }
                }
            }

            recReadingList.apply {
                layoutManager = LinearLayoutManager(context)
                adapter = this@ReadingListFragment.adapter
            }

            swipeContainer.apply {
                setColorSchemeResources(R.color.colorPrimary)

                // A manual refresh reloads from offset 0 and prefers the network, while the
                // initial load below prefers the offline copy.
                setOnRefreshListener {
                    viewModel.getReadingList(0, SyncMode.ONLINE_WITH_FALLBACK)
                }
            }

            attachViewModelObservers()
            // The observers are attached before the first request; the result arrives through
            // getListUnReadLater rather than as a return value.
            viewModel.getReadingList(0, SyncMode.OFFLINE_WITH_FALLBACK)

            // This swipe callback reads recReadingList from the binding being built here, not
            // through the nullable binding property.
            val itemTouchHelper = ItemTouchHelper(object : SwipeToDeleteCallback() {
                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                    // After the swipe is handled, an empty result from isReadingListEmpty triggers a
                    // fresh online load, and the cleared snackbar is shown either way.
                    lifecycleScope.launch(Dispatchers.Main) {
                        (recReadingList.adapter as? ReadingListAdapter)?.apply {
                            removeViewHolder(viewHolder)
                        }
                        if(viewModel.isReadingListEmpty() == ClearResult.IS_EMPTY){
                            viewModel.getReadingList(0, SyncMode.ONLINE_WITH_FALLBACK)
                        }
                        articleListActivity?.hideStatusMessage()
                    }
                }
            })


            // _binding was already assigned above, so binding is non-null at this point.
            itemTouchHelper.attachToRecyclerView(binding?.recReadingList)

            val ctaNoAccess = constraintNoAccessContent
            // Taps on the no-access call-to-action are forwarded to the view model with their
            // reference.
            ctaNoAccess.setNoAccessResources(null) { reference ->
                viewModel.handleCtaEvent(reference)
            }
            val ctaEmpty = constraintEmptyContent
            ctaEmpty.showReadingListEmpty()

            // Called with no resource, so the first paint is decided from access and
            // isReadingListEmpty before any list data arrives.
            updateVisibilityState(this)
        }

        return fragmentBinding.root
    }

    /**
     * Clearing the adapter and layout manager releases them from this view before the binding
     * reference is dropped.
     */
    override fun onDestroyView() {
        _binding?.recReadingList?.apply {
            adapter = null
            layoutManager = null
        }

        _binding = null
        super.onDestroyView()
    }

    /**
     * Refreshes visibility on return, because access or login may have changed while paused; the
     * binding check skips this when there is no view.
     */
    override fun onResume() {
        super.onResume()
        binding?.let { updateVisibilityState(it) }
        articleListActivity?.showReadingList(this)
    }


    private fun attachViewModelObservers() {
        // Collection runs only while the fragment view is at least STARTED; view updates are switched
        // back to Main because views must be touched on the UI thread.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
            viewModel.getListUnReadLater()
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .collect { resource ->
                    launch(Dispatchers.Main) {
                        binding?.let { updateVisibilityState(it, resource) }
                    }
                }
        }

        // Access changes carry no list data, so they trigger only the null-resource path of
        // updateVisibilityState.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
            viewModel.getAccessDataForPublicationFlow()
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .collect {
                    launch(Dispatchers.Main) {
                        binding?.let { updateVisibilityState(it) }
                    }
                }
        }
    }


    /**
     * A null resource means "recompute from current state"; a non-null one applies that load
     * result.
     */
    private fun updateVisibilityState(
            fragmentBinding: ReadingListBinding,
            resource: Resource<ReadingListWithOffset>? = null
    ) {
        // The body suspends on view-model checks, so it runs in its own main-thread coroutine;
        // each call starts an independent one.
        lifecycleScope.launch(Dispatchers.Main) {
            // Without access only the no-access content is shown
            if (!viewModel.hasAccessBlockingToId()) {
                val ctaNoAccess = fragmentBinding.constraintNoAccessContent
                ctaNoAccess.setNoAccessLoggedInVisibility {
                    viewModel.isLoggedIn()
                }
                // No access wins over every other state: the list, empty and progress views are
                // hidden, and any refresh spinner stops.
                fragmentBinding.progressBar.visibility = View.GONE
                fragmentBinding.recReadingList.visibility = View.GONE
                fragmentBinding.constraintEmpty.visibility = View.GONE
                fragmentBinding.constraintNoAccess.visibility = View.VISIBLE
                fragmentBinding.swipeContainer.isRefreshing = false
                return@launch
            }

            // A null resource means only access changed, so the list state is rebuilt from
            // isReadingListEmpty rather than from fresh data.
            if(resource != null) {
                when (resource.status) {
                    // The page is passed to the adapter, then visibility follows
                    // adapter.hasItems(); SUCCESS with null data only stops the spinner.
                    Resource.Status.SUCCESS -> {
                        resource.data?.let { readingListWithOffset ->
                            adapter.addPage(readingListWithOffset)
                            // This reads the current binding, not fragmentBinding, so the block is
                            // skipped if the view was destroyed before this point.
                            binding?.apply {
                                progressBar.visibility = View.GONE
                                if (adapter.hasItems()) {
                                    recReadingList.visibility = View.VISIBLE
                                    constraintEmpty.visibility = View.GONE
                                    constraintNoAccess.visibility = View.GONE
                                } else {
                                    // An empty adapter does not yet mean an empty list;
                                    // isReadingListEmpty decides between the empty view, the
                                    // no-access view, or keeping the list visible.
                                    lifecycleScope.launch(Dispatchers.Main) {
                                        when (viewModel.isReadingListEmpty()) {
                                            ClearResult.IS_EMPTY -> {
                                                recReadingList.visibility = View.GONE
                                                constraintEmpty.visibility = View.VISIBLE
                                                constraintNoAccess.visibility = View.GONE
                                            }
                                            ClearResult.UNAUTHORIZED -> {
                                                val ctaNoAccess = constraintNoAccessContent
                                                ctaNoAccess.setNoAccessLoggedInVisibility {
                                                    viewModel.isLoggedIn()
                                                }
                                                recReadingList.visibility = View.GONE
                                                constraintEmpty.visibility = View.GONE
                                                constraintNoAccess.visibility = View.VISIBLE
                                            }
                                            else -> {
                                                recReadingList.visibility = View.VISIBLE
                                                constraintEmpty.visibility = View.GONE
                                                constraintNoAccess.visibility = View.GONE
                                            }
                                        }
                                    }
                                }
                            }
                            // Reading an uninitialised lateinit property would throw, so the
                            // screen view is tracked only after injection has set jpTracking.
                            if (this@ReadingListFragment::jpTracking.isInitialized) {
                                jpTracking.trackScreenView(this@ReadingListFragment.getTagName())
                            }
                            // Runs after addPage whether or not the list is shown.
                            adapter.notifyDataSetChanged()
                        }
                        // Reached for every SUCCESS, including one with null data, so the
                        // pull-to-refresh spinner always stops.
                        fragmentBinding.swipeContainer.isRefreshing = false
                    }
                    // An error only hides the progress bar and logs; the views that are already
                    // visible stay as they are.
                    Resource.Status.ERROR -> {
                        binding?.progressBar?.visibility = View.GONE
                        fragmentBinding.swipeContainer.isRefreshing = false
                        JPLog.e(
                                this@ReadingListFragment.getTagName(),
                                "Error fetching reading list data! ${resource.message}"
                        )
                    }

                    // LOADING hides every content view and shows both the progress bar and the
                    // refresh spinner until a SUCCESS or ERROR arrives.
                    Resource.Status.LOADING -> {
                        binding?.apply {
                            progressBar.visibility = View.VISIBLE
                            recReadingList.visibility = View.GONE
                            constraintEmpty.visibility = View.GONE
                            constraintNoAccess.visibility = View.GONE
                            swipeContainer.isRefreshing = true
                        }
                    }
                }

            } else {

                // No load is in flight on this path, so the progress bar is always hidden.
                fragmentBinding.progressBar.visibility = View.GONE

                when(viewModel.isReadingListEmpty()) {
                    ClearResult.IS_EMPTY -> {
                        fragmentBinding.recReadingList.visibility = View.GONE
                        fragmentBinding.constraintEmpty.visibility = View.VISIBLE
                        fragmentBinding.constraintNoAccess.visibility = View.GONE
                    }
                    ClearResult.UNAUTHORIZED -> {
                        val ctaNoAccess = fragmentBinding.constraintNoAccessContent
                        ctaNoAccess.setNoAccessLoggedInVisibility {
                            viewModel.isLoggedIn()
                        }
                        fragmentBinding.recReadingList.visibility = View.GONE
                        fragmentBinding.constraintEmpty.visibility = View.GONE
                        fragmentBinding.constraintNoAccess.visibility = View.VISIBLE
                    }
                    else -> {
                        fragmentBinding.apply{
                            recReadingList.visibility = View.VISIBLE
                            constraintEmpty.visibility = View.GONE
                            constraintNoAccess.visibility = View.GONE
                        }
                        // Redraws the items the adapter already holds, since no new page came with
                        // this update.
                        adapter.notifyDataSetChanged()
                    }
                }

                fragmentBinding.swipeContainer.isRefreshing = false
            }
        }
    }



    companion object {

        /**
         * A null title is stored as an empty string, so getTitle returns "" rather than null and
         * the toolbar is still updated, with an empty title.
         */
        fun newInstance(title: String?): ReadingListFragment {
            val fragment: ReadingListFragment = ReadingListFragment()
            val args = Bundle()
            args.putString(TITLE_KEY, title ?: "")
            fragment.arguments = args
            return fragment
        }

        /**
         * The key shared by newInstance and getTitle.
         */
        const val TITLE_KEY = "title_key"
    }


    /**
     * Returns null when the fragment was created without arguments, for example other than through
     * newInstance; the toolbar update is then skipped.
     */
    private fun getTitle() = arguments?.getString(TITLE_KEY)
}

/** The injector Hilt generates for an entry-point fragment, declared by hand for Hilt_ReadingListFragment. */
@EntryPoint
@InstallIn(FragmentComponent::class)
interface ReadingListFragmentInjector {
    /**
     * Lets Hilt inject fields into this fragment from FragmentComponent.
     */
    fun inject(fragment: ReadingListFragment)
}
