package app.readinglist2

/**
 * The rows of ReadingListAdapter: articles, then one footer that loads more, tells that there is
 * no connection, or that there is nothing more.
 */
enum class ReadingListViewType {
    /**
     * One VIEW_ITEM per article, then one of the other three as the footer.
     */
    VIEW_ITEM, VIEW_LOADING, VIEW_NO_INTERNET_CONNECTION, VIEW_NO_MORE
}
