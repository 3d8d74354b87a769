package app.readinglist

/**
 * The outcome of a reading-list operation: add, remove, clear, or a status or emptiness check.
 */
enum class ClearResult {
    ADDED,
    REMOVED,
    CLEARED,
    FAILED,
    /**
     * These are answers of isArticleInReadingList. toggleArticle also returns them as the
     * article's new state.
     */
    IS_IN_READING_LIST,
    IS_NOT_IN_READING_LIST,
    IS_EMPTY,
    IS_NOT_EMPTY,
    MISSING_INTERNET_CONNECTION,
    UNAUTHORIZED,
}
