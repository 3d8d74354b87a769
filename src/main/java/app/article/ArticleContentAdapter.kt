/*
 * Binds a list of article Content items to RecyclerView rows, choosing a layout and holder for
 * each item from its viewType. Web content rows are special: their web views are pulled out and
 * cached by position on detach, then re-added on the next bind. Holders are kept as weak
 * references while attached or bound, so that podcast updates and reading-list changes reach only
 * live holders. Setting articleId starts a background reading-list lookup, and the result is
 * pushed into the reading-list control holder. Collapsed fact boxes are remembered by position so
 * that binding can restore them.
 */
package app.article

import android.content.Context
import android.support.v4.media.MediaMetadataCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.ui.getCoroutineScope
import app.ui.removeFromParent
import app.ui2.WebViewBinding
import article.holders.ArticleImageHolder
import article.holders.ArticleItemHolder
import article.holders.ArticleContentShareGiftHolder
import article.holders.ArticleTextHolder
import article.holders.BylineViewHolder
import article.holders.FactBoxHolder
import article.holders.ImageContentHolder
import article.holders.ListContentHolder
import article.holders.PodcastEpisodeViewHolder
import article.holders.RatingContentHolder
import article.holders.ReadingListControlHolder
import article.holders.RelatedArticlesHolder
import article.holders.ArticleSpreakerShowContentHolder
import article.holders.TextContentHolder
import article.holders.TextContentViewHolder
import article.holders.UnsupportedContentHolder
import article.holders.VideoContentHolder
import article.holders.VideoItemHolder
import article.holders.WebContentHolder
import dk.jp.android.app.JpApplication
import dk.jp.android.features.mediaPlayer.podcast.entities.PodcastEpisode
import dk.jp.android.utils.JPWebView
import dk.watchmedier.mediawatch.R
import app.readinglist.ClearResult
import app.readinglist.ReadingListRepositoryFactory
import java.lang.ref.WeakReference
import article.content.Content
import article.content.WebContent
import kotlin.properties.Delegates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ArticleContentAdapter : RecyclerView.Adapter<ArticleItemHolder>() {
    /**
     * Positions of fact boxes that were collapsed when they detached; a bind at such a position
     * forces the box closed, and expanding it again removes the position on the next detach.
     */
    private var collapsedPositions: MutableList<Int> = arrayListOf()
    /**
     * Set only when a header image holder (view type 13) is created; it holds null until then.
     */
    var headerHolder: WeakReference<ArticleImageHolder> = WeakReference(null)
    /**
     * Web views taken out of detached web content rows, keyed by adapter position;
     * onBindViewHolder reuses them, and stopWebViews and onDetachedFromRecyclerView empty the map.
     */
    private var webViewsByPosition: MutableMap<Int, JPWebView> = mutableMapOf()
    /**
     * Broadcast targets for podcast and reading-list updates; entries are matched by hashCode, and
     * registerHolder adds a holder only if no entry matches it.
     */
    private var holders: MutableList<WeakReference<ArticleItemHolder>> = arrayListOf()
    /**
     * Every related-articles holder created here is added, and this adapter never removes any.
     */
    val relatedHolders: MutableList<WeakReference<RelatedArticlesHolder>> = arrayListOf()

    /**
     * Assigning a new list does not notify the RecyclerView; item count and view types are read
     * straight from it.
     */
    var items: List<Content> = listOf()

    /**
     * Every new non-null id is checked in the repository's reading list and the result updates the
     * reading-list state; a null id does nothing.
     */
    var articleId: String? by Delegates.observable<String?>(null) { _, _, new ->
        val context = JpApplication.getInstanceOrCreate().applicationContext
        updateArticleOnReadingList(context, new)
    }

    /**
     * The new value goes to the first live ReadingListControlHolder; if none is registered,
     * onViewAttachedToWindow hands the current value to the control when it attaches.
     */
    var isArticleInReadingListDelegate: Boolean by Delegates.observable(false) { _, _, new ->
        holders
            .mapNotNull { it.get() }
            .filterIsInstance<ReadingListControlHolder>()
            .firstOrNull()
            ?.updateReadingListControl(new, ::onReadingListResult)
    }

    fun pauseWebViews() {
        for (webView in webViewsByPosition.values) {
            webView.onPause()
        }
    }

    /**
     * Removes only the first entry whose referent has the same hashCode as the holder.
     */
    fun unregisterHolder(holder: ArticleItemHolder) {
        val existingHolder = holders.firstOrNull { it.get().hashCode() == holder.hashCode() }
        if (existingHolder != null) holders.remove(existingHolder)
    }

    fun resumeWebViews() {
        for (webView in webViewsByPosition.values) {
            webView.onResume()
            // Web views that load from an HTML block are marked as not finished rendering after
            // they resume.
            if (webView.loadingFromHtmlBlock) webView.finishedRendering = false
        }
    }

    /**
     * After the cache is cleared, the next bind of each web content row inflates a fresh web view.
     */
    fun stopWebViews() {
        for (webView in webViewsByPosition.values) {
            webView.stopLoading()
        }
        webViewsByPosition.clear()
    }

    /**
     * Redraws every row, but only when the items contain at least one WebContent; otherwise it
     * does nothing.
     */
    fun refreshRelatedItems() {
        val webContentHolders = items.filterIsInstance<WebContent>()

        if (webContentHolders.isNotEmpty()) notifyDataSetChanged()
    }

    /**
     * Maps a lookup or toggle result to a boolean; any other result maps to null and leaves the
     * state unchanged. The value is assigned only when it differs, so the control is not updated
     * again; for example ADDED while the state is false sets it to true.
     */
    private fun onReadingListResult(result: ClearResult) {
        val current = isArticleInReadingListDelegate

        val new = when (result) {
            ClearResult.IS_IN_READING_LIST ->
                true
            ClearResult.CLEARED ->
                false
            ClearResult.IS_NOT_IN_READING_LIST ->
                false
            ClearResult.IS_EMPTY ->
                false
            ClearResult.ADDED ->
                true
            ClearResult.REMOVED ->
                false
            else ->
                null
        }

        new?.takeIf { it != current }?.let {
            isArticleInReadingListDelegate = it
        }
    }

    /**
     * Updates only the holder whose episode id matches the media id in the activity's current
     * metadata; for example, episode 42 updates only when that id is "42". Without an activity or
     * an episode it returns early.
     */
    private fun updatePodcastEpisode(holder: PodcastEpisodeViewHolder, position: Long) {
        val activity = holder.activity ?: return
        val episode = holder.podcastEpisode ?: return
        val mediaId = activity.getMediaMetadata()?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
        if (mediaId != episode.episodeId.toString()) return

        holder.updatePlaybackPosition(PodcastEpisode.formatDuration(holder.itemView.context, position))
    }

    /**
     * Sends the position to every live podcast episode holder, and each one checks whether it is
     * the playing episode.
     */
    fun updatePodcastEpisodes(position: Long) {
        holders
            .mapNotNull { it.get() }
            .filterIsInstance<PodcastEpisodeViewHolder>()
            .forEach { updatePodcastEpisode(it, position) }
    }

    /**
     * Unlike updatePodcastEpisodes, this reaches every podcast holder without checking the media
     * id.
     */
    fun updatePodcastPosition(position: Int) {
        holders
            .mapNotNull { it.get() }
            .filterIsInstance<PodcastEpisodeViewHolder>()
            .forEach { it.onPlaybackStateChanged(position) }
    }

    fun resetWebViewRendering() {
        for (webView in webViewsByPosition.values) {
            if (webView.loadingFromHtmlBlock) webView.finishedRendering = false
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Drops the cached web views so they are not reused by a later RecyclerView.
        webViewsByPosition.clear()
        super.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * Syncs state for the holder's type, then adds a weak reference if no match is found. Only the
     * first matching branch of the when runs, so a fact box or podcast holder never reaches the
     * attach-listener branch. checkAttachment is true only from onViewAttachedToWindow.
     */
    private fun registerHolder(holder: ArticleItemHolder, checkAttachment: Boolean = false) {
        when (holder) {
            is FactBoxHolder -> holder.syncIndicatorRotation()
            is PodcastEpisodeViewHolder -> holder.onPlaybackStateChanged(null)
            is View.OnAttachStateChangeListener -> if (checkAttachment) holder.onViewAttachedToWindow(holder.itemView)
        }
        if (holders.find { it.get().hashCode() == holder.hashCode() } == null) holders.add(WeakReference(holder))
    }

    /**
     * Calls recycle on each holder that is still reachable and skips cleared references.
     */
    fun refreshHolders() {
        for (item in holders) {
            val i = item.get() ?: continue
            i.recycle()
        }
    }

    override fun onBindViewHolder(holder: ArticleItemHolder, position: Int) {
        when (holder) {
            is FactBoxHolder -> {
                // Only collapse is reapplied; a position that is not in the list keeps the
                // holder's own expanded state.
                if (collapsedPositions.contains(position)) holder.expanded = false
            }

            is WebContentHolder -> {
                val constraintLayout = holder.itemView as ConstraintLayout
                // Reuses the web view cached for this position, or inflates a new one; if
                // inflating with the row's context throws, it retries with the application
                // context.
                val webView = when {
                    webViewsByPosition.containsKey(position) -> webViewsByPosition[position]
                    else -> try {
                        createWebView(constraintLayout, constraintLayout.context)
                    } catch (e: Exception) {
                        createWebView(constraintLayout, constraintLayout.context.applicationContext)
                    }
                }
                if (webView != null) {
                    // Removes any JPWebView already in the row, so the row ends up with exactly
                    // one.
                    if (constraintLayout.childCount > 0) {
                        for (child in constraintLayout.children) {
                            if (child is JPWebView) {
                                child.removeFromParent()
                            }
                        }
                    }

                    // A view that still has a parent cannot be added to another one, so the web
                    // view is detached first.
                    webView.removeFromParent()

                    // Constrain webView to parent
                    val constraintSet = ConstraintSet().apply {
                        clone(constraintLayout)
                        connect(webView.id, ConstraintSet.START, constraintLayout.id, ConstraintSet.START)
                        connect(webView.id, ConstraintSet.END, constraintLayout.id, ConstraintSet.END)
                        connect(webView.id, ConstraintSet.TOP, constraintLayout.id, ConstraintSet.TOP)
                        connect(webView.id, ConstraintSet.BOTTOM, constraintLayout.id, ConstraintSet.BOTTOM)
                        applyTo(constraintLayout)
                    }

                    // The minimum height and layout height both depend on the current orientation.
                    val orientation = constraintLayout.resources.configuration.orientation

                    webView.minimumHeight = webView.minimumHeightFor(orientation)
                    constraintLayout.addView(
                            webView,
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            webView.layoutHeightFor(orientation)
                    )
                }
            }
        }

        // Binds the content first, then registers the holder so that broadcasts reach it.
        holder.bind(items[position])
        registerHolder(holder)
    }

    private fun createWebView(constraintLayout: ConstraintLayout, context: Context): JPWebView {
        val inflater = LayoutInflater.from(context)
        // Inflated against the row for its layout params but not attached; onBindViewHolder adds
        // it later.
        val binding = WebViewBinding.inflate(inflater, constraintLayout, false)
        return binding.root
    }

    /**
     * Each view type is matched twice, once for the layout and once for the holder; type 10 is
     * absent and unknown types throw. Types 6 and 17 share the video layout but use different
     * holders.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleItemHolder {
        val inflater = LayoutInflater.from(parent.context)

        val itemLayoutId = when (viewType) {
            1 -> R.layout.article_content_header
            2 -> R.layout.article_content_text
            3 -> R.layout.article_content_fact
            4 -> R.layout.article_content_quote
            5 -> R.layout.article_content_review
            6 -> R.layout.article_content_video
            7 -> R.layout.article_content_related
            8 -> R.layout.article_content_web
            9 -> R.layout.article_content_inline_image
            11 -> R.layout.article_content_list
            12 -> R.layout.article_content_byline
            13 -> R.layout.article_content_top_image
            14 -> R.layout.article_content_podcast_list_item
            15 -> R.layout.article_content_podcast_list
            16 -> R.layout.article_content_unsupported_content_placeholder
            17 -> R.layout.article_content_video
            18 -> R.layout.article_content_reading_list_control
            19 -> R.layout.article_content_share_gift
            else -> throw Exception("NO ARTICLE CONTENT WITH ID: $viewType")
        }

        val holder = when (viewType) {
            1 -> TextContentHolder(inflater.inflate(itemLayoutId, parent, false))
            2 -> ArticleTextHolder(inflater.inflate(itemLayoutId, parent, false))
            3 -> FactBoxHolder(inflater.inflate(itemLayoutId, parent, false))
            4 -> TextContentViewHolder(inflater.inflate(itemLayoutId, parent, false))
            5 -> RatingContentHolder(inflater.inflate(itemLayoutId, parent, false))
            6 -> VideoItemHolder(inflater.inflate(itemLayoutId, parent, false))
            7 -> RelatedArticlesHolder(inflater.inflate(itemLayoutId, parent, false)).also {
                relatedHolders.add(WeakReference(it))
            }
            8 -> WebContentHolder(inflater.inflate(itemLayoutId, parent, false)).also {
                // Web rows are not recycled, so their web views stay tied to one position.
                it.setIsRecyclable(false)
            }
            9 -> ImageContentHolder(inflater.inflate(itemLayoutId, parent, false))
            11 -> ListContentHolder(inflater.inflate(itemLayoutId, parent, false))
            12 -> BylineViewHolder(inflater.inflate(itemLayoutId, parent, false))
            // The header holder is not recycled and is kept weakly so it can be reached from
            // outside.
            13 -> ArticleImageHolder(inflater.inflate(itemLayoutId, parent, false)).apply {
                setIsRecyclable(false)
                headerHolder = WeakReference(this)
            }
            14 -> PodcastEpisodeViewHolder(inflater.inflate(itemLayoutId, parent, false))
            15 -> ArticleSpreakerShowContentHolder(inflater.inflate(itemLayoutId, parent, false))
            16 -> UnsupportedContentHolder(inflater.inflate(itemLayoutId, parent, false))
            17 -> VideoContentHolder(inflater.inflate(itemLayoutId, parent, false))
            18 -> ReadingListControlHolder(inflater.inflate(itemLayoutId, parent, false))
            19 -> ArticleContentShareGiftHolder(inflater.inflate(itemLayoutId, parent, false))
            else -> throw Exception("NO ARTICLE CONTENT WITH ID: $viewType")
        }

        // Holders receive the article id as it stands when they are created; this adapter never
        // calls setArticleId again.
        holder.setArticleId(articleId)

        return holder
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].viewType

    /**
     * Registers the holder and, for attach-listener holders, calls onViewAttachedToWindow; a
     * reading-list control attaching here gets the current state and result callback.
     */
    override fun onViewAttachedToWindow(holder: ArticleItemHolder) {
        super.onViewAttachedToWindow(holder)
        // When attaching, register to the holders list
        registerHolder(holder, checkAttachment = true)

        when (holder) {
            is ReadingListControlHolder -> holder.updateReadingListControl(isArticleInReadingListDelegate, ::onReadingListResult)
            else -> Unit
        }
    }

    override fun onViewDetachedFromWindow(holder: ArticleItemHolder) {
        // Remember collapsed fact boxes and keep detached web views for reuse
        holder.getPositionOrNull()?.let { position ->
            when (holder) {
                is FactBoxHolder -> {
                    // Records a collapse or clears a recorded one; for example, a box at position
                    // 4 that detaches closed adds 4, and if it later detaches expanded, 4 is
                    // removed.
                    if (collapsedPositions.contains(position)) {
                        if (holder.expanded) collapsedPositions.remove(position)
                    } else if (!holder.expanded) {
                        collapsedPositions.add(position)
                    }
                }

                is WebContentHolder -> {
                    // Caches the web view under this position, so the next bind there reuses it
                    // instead of inflating a new one.
                    holder.setIsRecyclable(false)
                    holder.refreshHeight()

                    val webView = holder.itemView.findViewById<JPWebView>(R.id.web_content_webview)
                    webView?.let {
                        it.removeFromParent()
                        webViewsByPosition[position] = it
                    }
                }

                is View.OnAttachStateChangeListener -> holder.onViewDetachedFromWindow(holder.itemView)
            }
        }
        // Unregisters after the type-specific work, so detached holders stop receiving broadcasts.
        unregisterHolder(holder)
        super.onViewDetachedFromWindow(holder)
    }

    private fun updateArticleOnReadingList(context: Context, contentId: String?) {
        // A null id returns at once, so no lookup is started.
        contentId ?: return

        // The repository lookup runs on the Default dispatcher, and the result is handed back on
        // Main because onReadingListResult updates holder views.
        context.getCoroutineScope().launch(Dispatchers.Default) {
            val repository = ReadingListRepositoryFactory(context).create()

            val result = repository.isArticleInReadingList(contentId)

            launch(Dispatchers.Main) {
                onReadingListResult(result)
            }
        }
    }
}
