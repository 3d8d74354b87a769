/*
 * Byline entry holding a brand label, shown with view type 3.
 */
package byline

class MaerkeContent (val maerke: String) : BylineContent {
    override fun getViewType() = 3
}
