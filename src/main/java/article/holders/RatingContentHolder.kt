/*
 * Shows a review's text and, when its rating string parses to a number within range, a row of six
 * stars with the first ones set and the rest unset. An unusable rating hides the stars.
 */
package article.holders

import android.view.View
import android.widget.ImageView
import app.article.SharedFlags
import app.ui.clearSelection
import app.ui2.ReviewStarsBinding
import article.content.Content
import article.content.RatingContent
import dk.watchmedier.mediawatch.R

class RatingContentHolder(view: View) : ArticleItemHolder(view) {

    val binding: ReviewStarsBinding = ReviewStarsBinding.bind(itemView)

    /**
     * This must equal the six views returned by getStarViews, because the unset count is derived
     * from it.
     */
    val maxRating = 6

    var minRating = 0

    override fun bind(content: Content) {
        content as RatingContent
        binding.text.text = content.text
        binding.text.movementMethod = createMovementMethod()
        // Selectability follows the shared flag's value at bind time.
        binding.text.setTextIsSelectable(SharedFlags.flag.get())
        // The rating is parsed as a double and truncated. For example, "4.7" gives 4 stars set and
        // 2 unset, while "7", "abc" or null give null, which hides the stars.
        content.rating
            ?.let(String::toDoubleOrNull)
            ?.toInt()
            ?.takeIf { minRating <= it && it <= maxRating }
            ?.let { nStars ->
                binding.starsLayout.visibility = View.VISIBLE
                getStarViews().run {
                    take(nStars).forEach {
                        it.setImageResource(R.drawable.ic_rating_star_set)
                    }
                    // This covers the views not set above: with 0 stars all six are unset, and
                    // with 6 none are.
                    takeLast(maxRating - nStars).forEach {
                        it.setImageResource(R.drawable.ic_rating_star_unset)
                    }
                }
            }
            .also {
                // The chain yields Unit when stars were drawn and null when any step rejected the
                // rating.
                if (it == null) {
                    binding.starsLayout.visibility = View.GONE
                }
            }
    }

    private fun getStarViews(): List<ImageView> =
        binding.run { listOf(star1, star2, star3, star4, star5, star6) }

    override fun recycle() {
        binding.text.clearSelection()
    }
}
