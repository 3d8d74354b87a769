/*
 * Declares four fixed home section constants, including NONE.
 */
package app.ui

enum class HomeSection {
    FRONTPAGE, LATEST_NEWS, READING_LIST, NONE
}
