/*
 * Shows a mixed list of articles, FRAPI articles, block headers and job ads in a RecyclerView,
 * with a sticky header on top. Assigning articleListContent starts a diff update. For each
 * position, getItemViewType turns the itemTypes entry into an enum ordinal, onCreateViewHolder
 * turns that ordinal back into a layout and holder, and onBindViewHolder casts the row to what
 * that holder expects. For the sticky header, getHeaderPosition finds the nearest header row at or
 * above an item. configureHeader writes that header's text into the header view and updates the
 * visibility flow. The color getters read the same header's zone metadata.
 */
package articlelist

import android.view.LayoutInflater
import android.view.View
import android.view.View.OnAttachStateChangeListener
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import app.articlelist.holder.ArticleHolder
import app.articlelist.holders.FRAPIArticleHolder
import app.stickyheader.StickyHeaderAdapter
import app.ui.parseColor
import app.ui2.HeaderTextBinding
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.capi.article.Article
import dk.jp.android.entities.frapi.frontpage.article.FRAPIArticle
import dk.jp.android.entities.jobAds.JobAd
import frontpage.ArticleListHeader
import dk.jp.common.JPLog
import dk.watchmedier.mediawatch.R
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.properties.Delegates
import kotlinx.coroutines.flow.MutableStateFlow
import viewholders.BaseViewHolder
import viewholders.BlockHeaderViewHolder
import viewholders.JobAdViewHolder

public class ArticleListAdapter : ArticleListAdapterBase(), StickyHeaderAdapter {
    /**
     * Starts true. The first isIdleAllowed call flips it to false. It is public, so setting it
     * back to true lets exactly one more call return true.
     */
    public val initialBind: AtomicBoolean = AtomicBoolean(true)

    /**
     * Every assignment passes the old and new lists to updateWithDiff, with == as the item
     * comparison. Only assigning a new list triggers this, so changing content means replacing the
     * list.
     */
    override var articleListContent: List<Any> by Delegates.observable(emptyList()) { _, old, new ->
        updateWithDiff(this, old, new) { o, n -> o == n }
    }

    /**
     * Row types keyed by position. Assigning this map is not observed, so a change here alone
     * notifies nothing. A position with no entry falls back to STANDARD_ARTICLE in
     * getItemViewType.
     */
    override var itemTypes: Map<Int, ArticleListItemType> = emptyMap()

    override val headerVisibleState: MutableStateFlow<Boolean>
        get() = headerVisible

    private val headerVisible = MutableStateFlow(false)

    override fun configureHeader(
        headerReference: WeakReference<View>,
        headerPosition: Int,
    ): Int {
        var targetState = 0
        // -1 is what getHeaderPosition returns when no header row sits at or above the item. In
        // that case the header view is collapsed to zero height and marked hidden.
        if (headerPosition == -1) {
            headerReference.get()?.layoutParams?.height = 0
            headerVisible.value = false
            if (headerVisible.value) {
                targetState = 2
            }
        } else {
            // If the weakly held view has been collected, binding is skipped, but visibility is
            // still set to true below.
            headerReference.get()?.let { header ->
                val headerBinding = HeaderTextBinding.bind(header)
                // If the row at headerPosition is not an ArticleListHeader, as? yields null and
                // the header text is cleared.
                val text = articleListContent[headerPosition] as? ArticleListHeader
                headerBinding.tvHeaderText.text = text?.headerText
            }
            headerVisible.value = true
            if (!headerVisible.value) {
                targetState = 1
            }
        }
        return targetState
    }

    /**
     * Walks from itemPosition down to 0 and returns the first header found. With rows [Header, A,
     * B, Header, C], item 2 gives 0, item 4 gives 3, and a list with no header gives -1. map
     * checks every position down to 0 before firstOrNull picks one.
     */
    override fun getHeaderPosition(itemPosition: Int): Int = (itemPosition downTo 0).map { position -> isHeader(position) to position }.firstOrNull { it.first }?.second ?: -1

    override fun getHeaderLayoutRes(headerPosition: Int): Int = R.layout.article_list_block_header

    /**
     * compareAndSet makes the true-to-false switch atomic, so only one caller sees true even under
     * concurrent calls.
     */
    override fun isIdleAllowed(): Boolean = initialBind.compareAndSet(true, false)

    /**
     * The reversed state mirrors whether the sticky header is currently shown.
     */
    override fun isReversed(): Boolean = headerVisibleState.value

    public fun getHeaderItem(itemPosition: Int): ArticleListHeader? {
        // coerceIn clamps the index to the content range. When no header exists, -1 becomes 0, and
        // since row 0 is then not a header, the cast below returns null.
        val rowPosition = getHeaderPosition(itemPosition).coerceIn(0, if (articleListContent.isNotEmpty()) articleListContent.size - 1 else 0)
        return articleListContent[rowPosition] as? ArticleListHeader
    }

    /**
     * The header's font color string is parsed. If the header, its metadata or the color is
     * missing, or parseColor yields null, whiteNoAlpha from the application theme is used instead.
     */
    override fun getHeaderTextColor(itemPosition: Int): Int =
        getHeaderItem(itemPosition)?.zoneMetadata?.headerFontColor?.parseColor()
            ?: ResourcesCompat.getColor(
                JpApplication.getInstanceOrCreate().applicationContext.resources,
                R.color.whiteNoAlpha,
                JpApplication.getInstanceOrCreate().applicationContext.theme,
            )

    /**
     * Same lookup as the text color, using headerColor and falling back to colorPrimary.
     */
    override fun getHeaderBackgroundColor(itemPosition: Int): Int =
        getHeaderItem(itemPosition)?.zoneMetadata?.headerColor?.parseColor()
            ?: ResourcesCompat.getColor(
                JpApplication.getInstanceOrCreate().applicationContext.resources,
                R.color.colorPrimary,
                JpApplication.getInstanceOrCreate().applicationContext.theme,
            )

    /**
     * Indexes the content directly, so position must lie within the list.
     */
    override fun isHeader(position: Int): Boolean = articleListContent[position] is ArticleListHeader

    /**
     * Binds specific content based on the content type
     * received at a given [position]
     *
     */
    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int,
    ) {
        val crashlytics = Firebase.crashlytics
        // Casts can fail when itemTypes and articleListContent disagree about a position. The
        // catch below turns that into a logged, non-fatal report instead of a crash.
        try {
            // The holder's class decides which cast is made. itemTypes[position] can be null when
            // no type was recorded for that position.
            when (holder) {
                is ArticleHolder ->
                    holder.bind(articleListContent[position] as Article, itemTypes[position])

                is FRAPIArticleHolder ->
                    holder.bind(articleListContent[position] as FRAPIArticle, itemTypes[position])

                is BlockHeaderViewHolder ->
                    holder.bind(articleListContent[position] as ArticleListHeader)

                is JobAdViewHolder ->
                    holder.setJobAd(articleListContent[position] as JobAd)

                else -> {
                    // An unrecognised holder is logged and left unbound; nothing is thrown.
                    val errorString = "Unknown ArticleListContentHolder encountered: ${holder::class}"
                    JPLog.f(TAG, errorString)
                    crashlytics.log(errorString)
                }
            }
        } catch (e: ClassCastException) {
            // The original ClassCastException is wrapped so Crashlytics records both the holder
            // name and the cause.
            val errorString = "Wrong content for ArticleListContentHolder(${holder.javaClass.simpleName}): ${e.message}"
            JPLog.f(TAG, errorString)
            crashlytics.recordException(Exception(errorString, e))
        }
    }

    /**
     * Inflates the correct layout from the specific [viewType]
     * and returns a suitable [BaseViewHolder]
     *
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): BaseViewHolder =
        when (val selectedViewType = ArticleListItemType.values()[viewType]) {
            // viewType is the ordinal produced by getItemViewType, so values()[viewType] restores
            // the enum; an ordinal outside the enum would throw. Three article types share
            // ArticleHolder and differ only in their layout.
            ArticleListItemType.TOP_ARTICLE,
            ArticleListItemType.STANDARD_ARTICLE,
            ArticleListItemType.SIMPLE_ARTICLE,
            -> {
                val articleListItem: Int =
                    when (selectedViewType) {
                        ArticleListItemType.TOP_ARTICLE -> R.layout.article_list_row_top
                        ArticleListItemType.STANDARD_ARTICLE -> R.layout.article_list_row_standard
                        ArticleListItemType.SIMPLE_ARTICLE -> R.layout.article_list_row_simple
                        else -> R.layout.article_list_row_standard
                    }

                ArticleHolder(
                    LayoutInflater.from(parent.context).inflate(articleListItem, parent, false),
                )
            }

            ArticleListItemType.TOP_FRAPI_ARTICLE,
            ArticleListItemType.STANDARD_FRAPI_ARTICLE,
            ArticleListItemType.SIMPLE_FRAPI_ARTICLE,
            ArticleListItemType.MOST_READ_FRAPI_ARTICLE,
            -> {
                val articleListItem: Int =
                    when (selectedViewType) {
                        ArticleListItemType.TOP_FRAPI_ARTICLE -> R.layout.article_list_row_new_frapi_top
                        ArticleListItemType.STANDARD_FRAPI_ARTICLE -> R.layout.article_list_row_new_frapi_standard
                        ArticleListItemType.MOST_READ_FRAPI_ARTICLE -> R.layout.article_list_row_new_frapi_most_read
                        // Uses the same simple row layout as SIMPLE_ARTICLE, but the row is bound
                        // through FRAPIArticleHolder.
                        ArticleListItemType.SIMPLE_FRAPI_ARTICLE -> R.layout.article_list_row_simple
                        else -> R.layout.article_list_row_new_frapi_standard
                    }

                FRAPIArticleHolder(
                    LayoutInflater.from(parent.context).inflate(articleListItem, parent, false),
                )
            }

            ArticleListItemType.BLOCK_HEADER,
            ArticleListItemType.BLOCK_HEADER_SECTION,
            -> {
                val articleListItem: Int =
                    when (selectedViewType) {
                        // Both header types share BlockHeaderViewHolder and differ only in their
                        // layout.
                        ArticleListItemType.BLOCK_HEADER -> R.layout.article_list_block_header
                        ArticleListItemType.BLOCK_HEADER_SECTION -> R.layout.article_list_block_header_section
                        else -> R.layout.article_list_block_header_section
                    }

                BlockHeaderViewHolder(
                    LayoutInflater.from(parent.context).inflate(articleListItem, parent, false),
                )
            }

            ArticleListItemType.JOB_AD -> {
                val articleListItem: Int = R.layout.article_list_job_ad
                JobAdViewHolder(
                    LayoutInflater.from(parent.context).inflate(articleListItem, parent, false),
                )
            }
        }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Attach and detach are forwarded only to holders that implement
        // OnAttachStateChangeListener, passing their itemView.
        holder.apply { if (this is OnAttachStateChangeListener) onViewAttachedToWindow(this.itemView) }
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.apply { if (this is OnAttachStateChangeListener) onViewDetachedFromWindow(this.itemView) }
    }

    /**
     * Returns the size of the feed for rendering purposes
     *
     */
    override fun getItemCount(): Int = articleListContent.size

    /**
     * Returns the ordinal that onCreateViewHolder decodes, so both sides stay consistent if the
     * enum is reordered.
     */
    override fun getItemViewType(position: Int): Int = (itemTypes[position] ?: ArticleListItemType.STANDARD_ARTICLE).ordinal
}
