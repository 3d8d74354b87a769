/*
 * Lists the episodes of one show in a RecyclerView. newInstance stores a title and the show in the
 * fragment arguments, and onCreate reads both back. onCreateView attaches the adapter and collects
 * the view model's episode flow into it while the view is started. When a show is present,
 * onCreateView also tracks the screen, asks the view model to load the show and updates the host
 * activity's toolbar. onDestroyView detaches the adapter, and playback position and state updates
 * go straight to the adapter.
 */
package dk.jp.android.features.mediaPlayer.podcast.podcastList

import android.os.Build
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
import androidx.recyclerview.widget.LinearLayoutManager
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent
import javax.inject.Inject
import app.ui2.PodcastListBinding
import dk.jp.android.entities.spreaker.showEpisodes.SpreakerShowEpisodes
import dk.jp.common.JPLog
import dk.watchmedier.mediawatch.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import podcasts.PodcastListAdapter
import podcasts.PodcastListViewModel
import app.ui.JPTracking
import app.ui.asArticleListActivity
import app.ui.getTagName

/**
 * The podcast list fragment. This is where all the episodes are listed for a show.
 */
class PodcastListFragment: Hilt_PodcastListFragment() {

    companion object {

        /**
         * Creates a new PodcastListFragment
         *
         * @param spreakerShowEpisodes spreaker show
         */
        fun newInstance(title: String?, spreakerShowEpisodes: SpreakerShowEpisodes): PodcastListFragment {
            // These bundle keys must match the ones read in onCreate; a null title is stored and
            // read back as null.
            val fragment = PodcastListFragment()
            val args = Bundle()
            args.putString("title_key", title)
            args.putParcelable("SPREAKER_SHOW_EPISODES_BUNDLE_KEY", spreakerShowEpisodes)
            fragment.arguments = args
            return fragment
        }
    }

    private var title: String? = null

    @Inject
    lateinit var jpTracking: JPTracking

    /// Used to package up the show which is to be shown
    private var spreakerShowEpisodes: SpreakerShowEpisodes? = null
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var binding: PodcastListBinding? = null
    private val viewModel: PodcastListViewModel by viewModels()
    /**
     * Created once per fragment and reused across view recreations, so onDestroyView clears it
     * from the RecyclerView.
     */
    private var adapter = PodcastListAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the arguments or the show are missing, this stays null and onCreateView skips
        // tracking, loading and the toolbar update.
        spreakerShowEpisodes =  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable("SPREAKER_SHOW_EPISODES_BUNDLE_KEY", SpreakerShowEpisodes::class.java)
        } else {
            arguments?.getParcelable("SPREAKER_SHOW_EPISODES_BUNDLE_KEY")
        }
        title = arguments?.getString("title_key")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewModel.viewModelScope.launch(Dispatchers.Default) {
            JPLog.log(
                getTagName(),
                "Initializing ${viewModel.getTagName()}"
            )
        }
        // Create the view binding object
        val b = PodcastListBinding.inflate(inflater, container, false)
        binding = b

        // Assign the adapter
        with(b.recyclerView) {
            layoutManager = LinearLayoutManager(context)
            // The this@PodcastListFragment qualifier is needed because a plain adapter inside
            // with(b.recyclerView) would refer to the RecyclerView's own property.
            adapter = this@PodcastListFragment.adapter
        }

        // Observe the list
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
            viewModel.getEpisodes().flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED).collect {
                this.launch(Dispatchers.Main) {
                    adapter.submitList(it)
                }
            }
        }

        spreakerShowEpisodes?.apply {
            // The isInitialized check skips tracking instead of throwing if injection has not set
            // jpTracking yet.
            if (::jpTracking.isInitialized) {
                jpTracking.trackScreenView(getTagName())
            }
            // This runs on every onCreateView, so a recreated view asks the view model to load the
            // show again.
            viewModel.loadShow(this)

            // The fragment's title is captured explicitly, because inside apply the receiver is
            // the show.
            val title = this@PodcastListFragment.title

            asArticleListActivity()?.apply {
                // This coroutine belongs to the activity's lifecycleScope, not to this fragment's
                // view.
                this.lifecycleScope.launch(Dispatchers.Main) {
                    setDividerColor(
                        ContextCompat.getColor(
                            b.root.context,
                            R.color.colorPrimary
                        )
                    )
                    updateToolbar(title, false)
                }
            }
        }
        return b.root
    }

    override fun onDestroyView() {
        binding?.apply {
            // The layout manager and adapter are detached before the binding is dropped, so the
            // retained adapter does not stay attached to a destroyed RecyclerView.
            recyclerView.layoutManager = null
            recyclerView.adapter = null
        }
        binding = null
        super.onDestroyView()
    }

    /**
     * Update the position for the episode being played
     * @param position: Playback position in milliseconds
     */
    fun updatePlaybackPosition(position: Long) {
        // This works without a view, because the adapter exists for the fragment's whole life.
        adapter.updatePlaybackPosition(position)
    }

    /**
     * Update playback state for the episode being played
     * @param state: Playback state
     */
    fun updatePlaybackState(state: Int) {
        adapter.updatePlaybackState(state)
    }

}

/** The injector Hilt generates for an entry-point fragment, declared by hand for Hilt_PodcastListFragment. */
@EntryPoint
@InstallIn(FragmentComponent::class)
interface PodcastList_GeneratedInjector {
    fun injectPodcastListFragment(fragment: PodcastListFragment)
}
