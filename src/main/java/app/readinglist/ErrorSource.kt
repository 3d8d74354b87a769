package app.readinglist

/**
 * The reading-list operation that an error message is about.
 */
enum class ErrorSource {
    /**
     * toggleArticle only ever reports ADD or REMOVE, never CLEAR.
     */
    ADD,
    REMOVE,
    CLEAR,
}
