/*
 * Shows the child sections of a podcast menu item as a list of Spreaker shows. onCreate reads a
 * SectionsItem from the fragment arguments. Once the view exists, onViewCreated attaches a
 * PodcastListsAdapter, updates the host activity's toolbar and builds one SpreakerShowContent for
 * each child whose url yields a show id. Each content holds two IO downloads already started on
 * the application scope, plus a pair of lambdas that start fresh ones. fetchDecoded does the
 * download and JSON decoding behind all of them.
 */
package dk.jp.android.features.mediaPlayer.podcast.podcastListsMenu

import adapters.PodcastListsAdapter
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import app.ui2.PodcastListBinding
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.capi.menu.SectionsItem
import dk.jp.android.entities.spreaker.show.SpreakerShow
import dk.jp.android.entities.spreaker.showEpisodes.SpreakerShowEpisodes
import dk.jp.android.features.shared.BaseFragment
import dk.jp.common.JPLog
import dk.watchmedier.mediawatch.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import article.content.SpreakerShowContent
import app.dns.DohOkHttpClient
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.closeQuietly
import app.cache.CacheProviderWithClient
import app.cache.CacheProviderWrapper

class PodcastListsMenuFragment : BaseFragment() {
    companion object Factory {
        /**
         * The bundle key must match the one onCreate reads, or the menu item comes back null and
         * the list stays empty.
         */
        fun newInstance(podcastMenuitem: SectionsItem) =
            PodcastListsMenuFragment().apply {
                arguments =
                    Bundle().apply {
                        putParcelable(
                            "PODCAST_LISTS_MENUITEM_BUNDLE_KEY",
                            podcastMenuitem,
                        )
                    }
            }
    }

    private var binding: PodcastListBinding? = null
    private var podcastListsMenuItem: SectionsItem? = null
    /**
     * Created with the fragment rather than the view, so the same adapter is reattached in
     * onViewCreated after the view is recreated.
     */
    private var _adapter = PodcastListsAdapter()

    private fun populateSections(podcastSections: List<SectionsItem>?) {
        // Returns early until onViewCreated has attached a PodcastListsAdapter, and after
        // onDestroyView has cleared the binding.
        val recyclerView = (binding?.recyclerView?.adapter as? PodcastListsAdapter) ?: return
        val sections =
            podcastSections?.mapNotNull {
                val spreakerUrlRegex = Regex("""https://widget.spreaker.com/player\?show_id=([0-9]+).*""", RegexOption.IGNORE_CASE)
                // The url is either a plain show id or a Spreaker player link carrying one
                val spreakerShowId =
                    if (it.url != null && TextUtils.isDigitsOnly(it.url)) {
                        it.url
                    } else {
                        // A null url, or one that is neither digits nor a matching player link,
                        // maps to null, so mapNotNull drops that section.
                        spreakerUrlRegex.find(it.url ?: "")?.groupValues?.get(
                            1,
                        )
                    }
                        ?: return@mapNotNull null

                // Sections whose episodes url or show url cannot be built from the id are skipped
                // as well.
                val showEpisodesUrl =
                    SpreakerShowEpisodes.Utils.getHttpUrlFromId(spreakerShowId) ?: return@mapNotNull null
                val showUrl = SpreakerShow.Utils.getHttpUrlFromId(spreakerShowId) ?: return@mapNotNull null
                // The downloads run on the application-wide scope, so they are not cancelled with
                // this fragment's view, and both start at once for every section.
                val scope = JpApplication.getInstanceOrCreate().getCoroutineScope()
                val episodes =
                    scope.async(Dispatchers.IO) {
                        fetchDecoded<SpreakerShowEpisodes>(showEpisodesUrl)
                    }
                val show =
                    scope.async(Dispatchers.IO) {
                        fetchDecoded<SpreakerShow>(showUrl)
                    }
                // Invoking either lambda starts a new download of the same url, so a consumer can
                // get fresh data after the first deferreds have completed.
                val bringMoreData =
                    Pair(
                        {
                            JpApplication.getInstanceOrCreate().getCoroutineScope().async(
                                Dispatchers.IO,
                            ) { fetchDecoded<SpreakerShowEpisodes>(showEpisodesUrl) }
                        },
                        {
                            JpApplication.getInstanceOrCreate().getCoroutineScope().async(Dispatchers.IO) { fetchDecoded<SpreakerShow>(showUrl) }
                        },
                    )
                return@mapNotNull SpreakerShowContent(
                    episodes,
                    show,
                    bringMoreData,
                )
            } ?: arrayListOf()
        // The list is empty when the item has no children or none of them resolve, and
        // notifyDataSetChanged redraws every row.
        recyclerView.setItems(sections)
        recyclerView.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The typed getParcelable exists from API 33; older versions need the deprecated untyped
        // call. Both give null when there are no arguments.
        podcastListsMenuItem =
            if (Build.VERSION.SDK_INT >= 33) {
                arguments?.getParcelable(
                    "PODCAST_LISTS_MENUITEM_BUNDLE_KEY",
                    SectionsItem::class.java,
                )
            } else {
                @Suppress("DEPRECATION")
                arguments?.getParcelable(
                    "PODCAST_LISTS_MENUITEM_BUNDLE_KEY",
                )
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = PodcastListBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        binding?.let {
            // Detaching the adapter and layout manager drops their references to the destroyed
            // view, and the null binding makes later populateSections calls return early.
            it.recyclerView.adapter = null
            it.recyclerView.layoutManager = null
            binding = null
        }
        super.onDestroyView()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // This must run before populateSections below, because that method finds the adapter
        // through the RecyclerView.
        this.binding?.recyclerView?.let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = this._adapter
        }
        // The toolbar update is skipped when articleListActivity or the display title is null.
        val articleListActivity = articleListActivity
        articleListActivity?.let { activity ->
            podcastListsMenuItem?.getDisplayTitle(context)?.let { title ->
                activity.lifecycleScope.launch(Dispatchers.Main) {
                    // The coroutine is dispatched to Main rather than run inline, so it can run
                    // after onViewCreated has returned.
                    activity.setDividerColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.colorPrimary,
                        ),
                    )
                    activity.updateToolbar(title, false)
                }
            }
        }
        populateSections(podcastListsMenuItem?.children)
    }

    // Downloads the JSON at the url and decodes it; null when the download or decoding fails
    private suspend inline fun <reified T : Any> fetchDecoded(url: HttpUrl): T? {
        val context = JpApplication.getInstanceOrCreate()
        val serialFormat = context.getSerializer()
        val crashlytics = Firebase.crashlytics
        var response: Response? = null
        var result: T? = null
        try {
            val request = Request.Builder().url(url).build()
            // execute blocks the thread, which is why every caller runs this on Dispatchers.IO.
            response = DohOkHttpClient.getInstance().newCall(request).execute()
            val jsonString = response.body?.string()
            val stringFormat =
                when (serialFormat) {
                    is CacheProviderWithClient -> serialFormat.json
                    is CacheProviderWrapper -> {
                        // The Json instance comes either from a CacheProviderWithClient or from
                        // one wrapped in a CacheProviderWrapper. Any other serializer throws, the
                        // outer catch logs it, and null is returned.
                        val delegate = serialFormat.inner
                        if (delegate !is CacheProviderWithClient) {
                            throw IllegalArgumentException()
                        }
                        delegate.json
                    }
                    else -> throw IllegalArgumentException()
                }
            // A null or blank body returns null without logging anything.
            jsonString?.takeIf { it.isNotBlank() }?.let {
                try {
                    result = stringFormat.decodeFromString<T>(it)
                } catch (e: Exception) {
                    // Decode failures are logged with the url as a custom Crashlytics key.
                    crashlytics.setCustomKey("url", "$url")
                    JPLog.logException(crashlytics, "downloadClassAsync()", e, "")
                    result = null
                }
            }
        } catch (e: Exception) {
            // Network errors and serializer mismatches end up here, and result stays null.
            crashlytics.setCustomKey("url", url.toString())
            JPLog.logException(
                crashlytics,
                "downloadClassAsync",
                e,
                "",
            )
        } finally {
            // Runs on every path, closing the body and the response; closeQuietly ignores errors
            // raised while closing.
            response?.body?.closeQuietly()
            response?.closeQuietly()
        }
        return result
    }
}
