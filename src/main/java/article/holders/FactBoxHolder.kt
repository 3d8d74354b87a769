/*
 * Shows a fact box: a header above a nested list of article content, toggling between a clipped
 * height with a gradient overlay and full height. A tap on the header frame calls expand() or
 * collapse(). Each sets the list height and overlay, then calls animateToggle, which runs a
 * transition on the parent group. When the transition ends, the indicator arrow rotates. The
 * `animating` flag is set by the transition's start and end callbacks and drops taps while a
 * transition runs. When `expanded` is true, the list is clipped to collapsedHeight.
 */
package article.holders

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import app.article.ArticleContentAdapter
import app.ui.onEnd
import app.ui.onStart
import app.ui2.FactboxBinding
import article.content.Content
import article.content.FactBoxContent
import dk.watchmedier.mediawatch.R
import kotlin.math.ceil
import kotlin.math.roundToInt

class FactBoxHolder(itemView: View) : ArticleItemHolder(itemView) {
    private val binding = FactboxBinding.bind(itemView)

    /**
     * True from the transition's start callback until its end callback; onHeaderClicked ignores
     * taps while it is set.
     */
    private var animating = false
    /**
     * Read by bind, so a rebound holder keeps the state from its last toggle rather than
     * resetting.
     */
    var expanded = true

    /**
     * Resolved lazily on first use, because the item view may have no parent yet when the holder
     * is built. If it is null, no transition runs, so the end callback never fires and the arrow
     * never rotates.
     */
    val parentGroup by lazy { itemView.parent as? ViewGroup }
    private val resources = itemView.context.resources
    private val gradientDrawable = AppCompatResources.getDrawable(itemView.context, R.drawable.gradient)
    // Height of two lines of article text, rounded up
    private val collapsedHeight = ceil(resources.getDimension(R.dimen.lineheight_article_text) * 2).roundToInt()

    private val collapsedIndicator: ImageView
        get() = binding.collapsedIndicator

    val contentList: RecyclerView
        get() = binding.contentList

    val foregroundGradient: FrameLayout
        get() = binding.foregroundGradient

    /**
     * Reapplies height and overlay from `expanded` before binding data, because a recycled holder
     * carries its previous layout. Content that is not a FactBoxContent still gets the height and
     * the click listener.
     */
    override fun bind(content: Content) {
        foregroundGradient.foreground = if (expanded) gradientDrawable else null

        setContainerHeight(if (expanded) collapsedHeight else ViewGroup.LayoutParams.WRAP_CONTENT)

        setLoading(false)

        if (content is FactBoxContent) {
            binding.contentList.layoutManager = LinearLayoutManager(itemView.context)
            binding.contentList.adapter = ArticleContentAdapter()

            // A null or blank header falls back to a string resource.
            binding.header.text = if (content.header.isNullOrBlank()) {
                itemView.context.getString(R.string.factbox_header_fallback)
            } else {
                content.header
            }

            (binding.contentList.adapter as? ArticleContentAdapter)?.items =
                content.items
        }

        binding.frameBlock.setOnClickListener(this::onHeaderClicked)
    }

    private fun onHeaderClicked(view: View) {
        if (animating) return

        when {
            expanded -> collapse()
            else -> expand()
        }
    }

    /**
     * Resets the arrow's rotation property to 0 so the 180 to 0 degree animation starts from the
     * base angle. The new height is in place before the transition starts.
     */
    fun expand() {
        setContainerHeight(collapsedHeight)
        foregroundGradient.foreground = gradientDrawable
        collapsedIndicator.rotation = 0f

        animateToggle(
            createRotationAnimation(180f, 0f, 150)
        )

        expanded = true
    }

    /**
     * Sets wrap-content height and removes the overlay, then animates the arrow from 0 to 180
     * degrees over 150 ms after the transition.
     */
    fun collapse() {
        setContainerHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        foregroundGradient.foreground = null
        collapsedIndicator.rotation = 0f

        animateToggle(
            createRotationAnimation(0f, 180f, 150)
        )

        expanded = false
    }

    /**
     * Pivots on the view's centre and runs once with deceleration. fillAfter keeps the end angle
     * drawn, but the view's rotation property is not changed by the animation.
     */
    fun createRotationAnimation(fromDegrees: Float, toDegrees: Float, ms: Long): RotateAnimation {
        val rotate = RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f)
        rotate.interpolator = DecelerateInterpolator()
        rotate.repeatCount = 0
        rotate.duration = ms
        rotate.fillAfter = true

        return rotate
    }

    /**
     * Sets the rotation property to 180, the end angle of collapse's animation, when the list is
     * at full height. It changes nothing when the list is clipped.
     */
    fun syncIndicatorRotation() {
        if (!expanded) {
            collapsedIndicator.rotation = 180f
        }
    }

    /**
     * Reassigning the params object, not just mutating it, makes the view request a new layout
     * with the new height.
     */
    fun setContainerHeight(height: Int) {
        with (contentList.layoutParams) {
            this?.height = height
            contentList.layoutParams = this
        }
    }

    /**
     * The rotation is started in the end callback, so the arrow turns only after the layout change
     * has finished animating.
     */
    fun animateToggle(rotate: RotateAnimation) {
        val transition = AutoTransition()
        transition.onStart { animating = true }
        transition.onEnd {
            collapsedIndicator.startAnimation(rotate)
            animating = false
        }

        parentGroup?.beginDelayedTransition(transition)
    }
}
