/*
 * Byline entry holding a free-text alternative byline, shown with view type 4.
 */
package byline

class AlternativeBylineContent (val alternativeByline: String) : BylineContent {
    override fun getViewType() = 4
}
