/*
 * Contract for byline entries: each reports the view type the adapter uses to pick its holder.
 */
package byline

interface BylineContent {
    fun getViewType(): Int
}
