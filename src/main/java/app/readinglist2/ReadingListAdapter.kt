/*
 * Backs a RecyclerView that shows a paged reading list of saved articles, followed by one footer
 * row once any items exist. Pages arrive through addPage and are kept in a map keyed by their
 * offset. Adapter positions index into allItems, which joins the pages in ascending offset order.
 * The footer's type depends on whether the highest-offset page reports a next offset and on
 * current connectivity. Attaching a LoadingViewHolder footer starts a repository sync for that
 * offset. Removal runs on the main dispatcher: it asks the repository to delete the article, then
 * either edits the page that holds it or shows an error bottom sheet.
 */
package app.readinglist2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.articlelist.holders.FRAPIArticleHolder
import app.dns.NetworkConnectivityMonitor
import app.network.bff.SyncMode
import app.readinglist.ClearResult
import app.readinglist.ErrorSource
import app.readinglist.ReadingListRepository
import app.readinglist.ReadingListRepositoryFactory
import app.search.LoadingViewHolder
import app.ui.findArticleListActivity
import app.ui.getCoroutineScope
import app.ui.setMissingInternetConnectionResources
import app.ui.setNoAccessLoggedInVisibility
import app.ui.setTechnicalErrorResources
import app.ui.showClearReadingList
import app.ui2.ArticleListRowBinding
import app.ui2.LoadingMoreBinding
import app.ui2.NoInternetBinding
import app.ui2.NoMoreBinding
import dk.jp.android.entities.bff.readingList.ReadingListItem
import dk.jp.android.entities.bff.readingList.ReadingListWithOffset
import dk.jp.android.entities.bff.readingList.getArticleIds
import dk.jp.android.utils.JPBottomSheetDialogFragment
import dk.watchmedier.mediawatch.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class ReadingListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Orders items newest saved first because the arguments are swapped (o2 before o1). For
     * example, items saved at 200 and 100 come out as 200, then 100.
     */
    private class SavedTimeComparator : Comparator<ReadingListItem> {
        override fun compare(o1: ReadingListItem, o2: ReadingListItem) =
            compareValues(o2.savedTimeInMillisecondsSinceEpoch, o1.savedTimeInMillisecondsSinceEpoch)
    }

    /**
     * Inverse of toViewTypeIndex below; any index other than 0, 1 or 2 falls through to
     * VIEW_NO_MORE.
     */
    private fun Int.toViewType() =
        when (this) {
            0 -> ReadingListViewType.VIEW_ITEM
            1 -> ReadingListViewType.VIEW_LOADING
            2 -> ReadingListViewType.VIEW_NO_INTERNET_CONNECTION
            else -> ReadingListViewType.VIEW_NO_MORE
        }

    /**
     * Shared state for every method here. Each key equals the page's offsetCurrent, and re-adding
     * the same offset replaces that page. The map's own iteration order is not relied on for
     * display, because allItems sorts the keys.
     */
    private val pages: MutableMap<Int, ReadingListWithOffset> = mutableMapOf()

    /**
     * Only the single row at position itemCount is the footer. For example, with 5 items, a next
     * offset of 20 and no connection, position 5 becomes VIEW_NO_INTERNET_CONNECTION; with a null
     * next offset it becomes VIEW_NO_MORE.
     */
    override fun getItemViewType(position: Int): Int {
        val itemCount = countItems()
        val connected = NetworkConnectivityMonitor.getConnectedFlow().value
        val nextOffset = getNextOffset()

        return when {
            position < itemCount -> ReadingListViewType.VIEW_ITEM.toViewTypeIndex()
            nextOffset != null && connected -> ReadingListViewType.VIEW_LOADING.toViewTypeIndex()
            nextOffset != null && !connected -> ReadingListViewType.VIEW_NO_INTERNET_CONNECTION.toViewTypeIndex()
            else -> ReadingListViewType.VIEW_NO_MORE.toViewTypeIndex()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is FRAPIArticleHolder -> {
                // getOrNull leaves the holder unbound when the position has no item, instead of
                // throwing.
                allItems().getOrNull(position)?.let {
                    holder.bind(it.frapiArticle, null)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType.toViewType()) {
            ReadingListViewType.VIEW_ITEM -> {
                val binding = ArticleListRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                FRAPIArticleHolder(binding.root, false)
            }

            ReadingListViewType.VIEW_LOADING -> {
                LoadingViewHolder(LoadingMoreBinding.inflate(LayoutInflater.from(parent.context), parent, false).root)
            }

            ReadingListViewType.VIEW_NO_INTERNET_CONNECTION -> {
                val binding = NoInternetBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                // The no-internet footer reuses LoadingViewHolder, so attaching it also triggers
                // the sync in onViewAttachedToWindow.
                binding.button.setText(R.string.loading_no_internet)
                LoadingViewHolder(binding.root)
            }

            ReadingListViewType.VIEW_NO_MORE -> {
                val binding = NoMoreBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                // The end-of-list footer's button opens the clear-reading-list sheet.
                binding.button.setOnClickListener { parent.showBottomSheet() }
                NoMoreViewHolder(binding.root)
            }
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        when (holder) {
            is FRAPIArticleHolder -> holder.onViewAttachedToWindow(holder.itemView)
            is LoadingViewHolder -> {
                // A sync is started only while the last page reports a next offset. This adapter
                // does not receive the result here; new rows appear only through addPage.
                val offset = getNextOffset()
                if (offset != null) {
                    val context = holder.itemView.context
                    // A new repository is built from the application context on every attach.
                    val repository = ReadingListRepositoryFactory(context.applicationContext).create()
                    context.getCoroutineScope().launch(Dispatchers.Default) {
                        repository.syncReadingList(
                            offset = offset,
                            syncMode = SyncMode.ONLINE
                        )
                    }
                }
            }
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        when (holder) {
            is FRAPIArticleHolder -> holder.onViewDetachedFromWindow(holder.itemView)
        }
    }

    fun addPage(
        readingListWithOffset: ReadingListWithOffset
    ) {
        val currentOffset = readingListWithOffset.offsetCurrent
        // When a first page (offset 0) arrives with different article ids than the stored first
        // page, the list has changed underneath. All pages are dropped so that stale later pages
        // are not mixed in. An identical first page keeps the later pages.
        if (currentOffset == 0 && readingListWithOffset.getArticleIds() != pages[0]?.getArticleIds()) {
            pages.clear()
        }
        val nextOffset = readingListWithOffset.offsetNext

        // Deduplicates by frapiArticle.id within this page only, not across pages. Because null is
        // a valid set member, only the first item with a null id survives.
        val added = mutableSetOf<Int?>()
        val combined = readingListWithOffset.readingListItems.mapNotNull {
            if (added.add(it.frapiArticle.id)) {
                it
            } else {
                null
            }
        }.sortedWith(SavedTimeComparator())

        // The stored page keeps the incoming offsets but holds the filtered and sorted items.
        pages[currentOffset] = ReadingListWithOffset(
            offsetCurrent = currentOffset,
            offsetNext = nextOffset,
            readingListItems = combined,
        )
    }

    /**
     * Each page is sorted on its own in addPage, so newest-first order holds within a page but not
     * across page boundaries.
     */
    fun allItems(): List<ReadingListItem> {
        val items: MutableList<ReadingListItem> = mutableListOf()
        pages.toSortedMap().forEach {
            items += it.value.readingListItems
        }

        return items
    }

    fun countItems(): Int {
        return pages.values.sumOf { it.readingListItems.size }
    }

    /**
     * Reads offsetNext from the page with the largest key. Returns null when there are no pages or
     * when that page has no next offset.
     */
    private fun getNextOffset(): Int? {
        return pages.maxByOrNull { it.key }?.value?.offsetNext
    }

    private fun ReadingListViewType.toViewTypeIndex() =
        when (this) {
            ReadingListViewType.VIEW_ITEM -> 0
            ReadingListViewType.VIEW_LOADING -> 1
            ReadingListViewType.VIEW_NO_INTERNET_CONNECTION -> 2
            ReadingListViewType.VIEW_NO_MORE -> 3
        }

    // One extra row for the footer once there are items
    override fun getItemCount(): Int {
        // An empty list yields zero rows, so no footer is shown until the first item exists.
        return when (val itemCount = countItems()) {
            0 -> itemCount
            else -> itemCount + 1
        }
    }

    fun hasItems(): Boolean {
        return countItems() > 0
    }

    /**
     * Suspends the caller until the main-thread work below resumes the continuation, so removals
     * finish one at a time from the caller's side.
     */
    suspend fun removeViewHolder(viewHolder: RecyclerView.ViewHolder) {
        coroutineScope {
            suspendCoroutine<Unit> { continuation ->
                launch(Dispatchers.Main) {
                    val repository = ReadingListRepositoryFactory(viewHolder.itemView.context.applicationContext).create()
                    val position = viewHolder.bindingAdapterPosition
                    // A position with no item, such as NO_POSITION (-1), gives null. That is
                    // treated like a failed removal, and the row is rebound through
                    // notifyItemChanged.
                    val removed = allItems().getOrNull(position)?.let { removeArticle(repository, viewHolder, it) }
                    if (removed == true) {
                        // removeArticle has already called notifyItemRemoved. When the list
                        // becomes empty, getItemCount also loses the footer row, so a full refresh
                        // reconciles the row count.
                        if (countItems() == 0) {
                            notifyDataSetChanged()
                        }
                    } else {
                        notifyItemChanged(position)
                    }
                    continuation.resume(Unit)
                }
            }
        }
    }

    /**
     * Returns true only when the repository reports REMOVED and the item is found in one of the
     * pages. Every other path returns false, either after showing a bottom sheet or without doing
     * anything.
     */
    suspend fun removeArticle(
        repository: ReadingListRepository,
        viewHolder: RecyclerView.ViewHolder,
        readingListItem: ReadingListItem
    ): Boolean {
        return coroutineScope {
            suspendCoroutine<Boolean> { continuation ->
                launch(Dispatchers.Main) {
                    // The position is captured before the repository call, and notifyItemRemoved
                    // uses this value later.
                    val position = viewHolder.bindingAdapterPosition
                    // An article without an id returns false without contacting the repository.
                    val articleId = readingListItem.frapiArticle.id?.toString() ?: run {
                        continuation.resume(false)
                        return@launch
                    }
                    // Without an article list activity there is no fragment manager to show error
                    // sheets, so the method returns false early.
                    val activityHost = viewHolder.itemView.context.findArticleListActivity() ?: run {
                        continuation.resume(false)
                        return@launch
                    }
                    val fragmentManager = activityHost.supportFragmentManager

                    val result = when (repository.removeFromReadingList(articleId = articleId)) {
                        ClearResult.REMOVED -> {
                            // Finds the first page containing an item equal to readingListItem,
                            // searching in map iteration order.
                            val firstReadingListPage = pages.firstNotNullOfOrNull { it.takeIf { it.value.readingListItems.any { it == readingListItem } } }
                            val offsetCurrent = firstReadingListPage?.key ?: run {
                                continuation.resume(false)
                                return@launch
                            }
                            val offsetNext = firstReadingListPage.value.offsetNext
                            // The minus operator drops only the first equal element from that
                            // page.
                            val nextReadingListItems = firstReadingListPage.value.readingListItems - readingListItem
                            pages[offsetCurrent] = ReadingListWithOffset(
                                offsetCurrent = offsetCurrent,
                                offsetNext = offsetNext,
                                readingListItems = nextReadingListItems,
                            )
                            notifyItemRemoved(position)
                            true
                        }

                        ClearResult.MISSING_INTERNET_CONNECTION -> {
                            val bottomSheetNoInternet = JPBottomSheetDialogFragment()
                            // The retry calls removeArticle again but discards its Boolean, so
                            // this adapter's data and notifications depend only on the retried
                            // call itself.
                            bottomSheetNoInternet.bottomSheetContentInitializer = { binding ->
                                binding.setMissingInternetConnectionResources(
                                    errorSourceEnum = ErrorSource.REMOVE,
                                    dismiss = { bottomSheetNoInternet.dismiss() },
                                    tryAgain = {
                                        removeArticle(
                                            repository = repository,
                                            viewHolder = viewHolder,
                                            readingListItem = readingListItem,
                                        )
                                        Unit
                                    }
                                )
                            }
                            bottomSheetNoInternet.showNow(fragmentManager, null)
                            false
                        }

                        ClearResult.UNAUTHORIZED -> {
                            val bottomSheetUnauthorized = JPBottomSheetDialogFragment()
                            // The login state is read lazily from the activity's view model
                            // reference. It counts as logged out when the reference yields null.
                            bottomSheetUnauthorized.bottomSheetContentInitializer = {
                                it.setNoAccessLoggedInVisibility(loggedIn = {
                                    val viewModel = activityHost.articleViewModelRef.get()
                                    (viewModel?.isLoggedIn()) ?: false
                                })
                            }
                            bottomSheetUnauthorized.showNow(fragmentManager, null)
                            false
                        }

                        else -> {
                            // Handles every ClearResult other than REMOVED,
                            // MISSING_INTERNET_CONNECTION and UNAUTHORIZED as a technical error.
                            val bottomSheetTechnical = JPBottomSheetDialogFragment()
                            bottomSheetTechnical.bottomSheetContentInitializer = {
                                it.setTechnicalErrorResources(
                                    errorSourceEnum = ErrorSource.REMOVE,
                                    dismiss = { bottomSheetTechnical.dismiss() },
                                    tryAgain = {
                                        removeArticle(
                                            repository = repository,
                                            viewHolder = viewHolder,
                                            readingListItem = readingListItem,
                                        )
                                        Unit
                                    })
                            }
                            bottomSheetTechnical.showNow(fragmentManager, null)
                            false
                        }
                    }
                    // Each early exit above resumes the continuation before returning, so the
                    // continuation is resumed exactly once on every path.
                    continuation.resume(result)
                }
            }
        }
    }

    private companion object {
        /**
         * Does nothing when the view's context cannot find an article list activity.
         */
        fun View.showBottomSheet() {
            context.findArticleListActivity()?.supportFragmentManager?.let { fragmentManager ->
                val bottomSheetDialog = JPBottomSheetDialogFragment()
                bottomSheetDialog.bottomSheetContentInitializer = {
                    it.showClearReadingList(fragmentManager) { bottomSheetDialog.dismiss() }
                }
                bottomSheetDialog.showNow(fragmentManager, null)
            }
        }
    }
}
