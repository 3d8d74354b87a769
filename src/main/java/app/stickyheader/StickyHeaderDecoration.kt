/*
 * Draws a sticky section header over a RecyclerView by placing a real inflated view in an overlay
 * container, not by painting on the canvas. At construction, the RecyclerView is moved into a
 * RelativeLayout together with a FrameLayout that sits on top of it. On each onDraw, the adapter
 * position of the top child selects a header. createHeader inflates and configures it and
 * measureHeader sizes it. Then showHeader pins it in the container, or translateHeader pushes it
 * up once the next header reaches its bottom. headerHeight, pinnedPosition, stickyHeaderPosition
 * and headerDetached carry state between these calls and across frames.
 */
package app.stickyheader

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import app.ui2.HeaderTextBinding
import app.ui.removeFromParent
import dk.watchmedier.mediawatch.R
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

/**
 * Класс реализует логику декорации для [RecyclerView]
 * и работает с [StickyHeaderAdapter].
 * Отрисовывает липкий заголовок поверх
 * разделов с данными в списке.
 *
 * При создании класса [RecyclerView] оборачивается
 * в [RelativeLayout] вместе с контейнером заголовка.
 */
class StickyHeaderDecoration(
    private val recyclerViewReference: WeakReference<RecyclerView?>,
    private val headerListener: StickyHeaderAdapter
) : RecyclerView.ItemDecoration() {

    /**
     * Measured height of the latest header, set by measureHeader and used to size the container in
     * showHeader and translateHeader.
     */
    private var headerHeight = 0

    /**
     * Adapter position of the header currently attached to the container; 0 after clearHeader.
     */
    private var stickyHeaderPosition = 0

    /**
     * Null when the RecyclerView was already gone at construction; every method that touches the
     * container then returns early.
     */
    private val headerContainerReference
            : WeakReference<FrameLayout?>? = recyclerViewReference.get()?.context?.let {
        WeakReference(
            FrameLayout(it)
        )
    }

    /**
     * The view last attached by attachHeader; translateHeader moves this view, not the freshly
     * inflated one.
     */
    private var stickyHeaderReference: WeakReference<View?> = WeakReference<View?>(null)

    /**
     * Toggled by translateHeader: while the next header is the one attached, the current header is
     * re-attached only on alternate calls.
     */
    private var headerDetached = true

    /**
     * -2 marks that nothing is pinned; createHeader sets it to the position it inflates and clears
     * it when a header sits under the attached one.
     */
    private var pinnedPosition = -2

    init {
        recyclerViewReference.get()?.let {
            val wrapperLayout = RelativeLayout(it.context)
            val fullSizeParams = it.layoutParams
            // The cast throws if the RecyclerView has no ViewGroup parent.
            val parent: ViewGroup = it.parent as ViewGroup

            val wrapperLayoutIndex = parent.indexOfChild(it)

            // The wrapper takes the RecyclerView's own index and layout params, so it occupies the
            // same slot in the parent.
            parent.addView(wrapperLayout, wrapperLayoutIndex, fullSizeParams)
            parent.removeView(it)
            wrapperLayout.addView(it, MATCH_PARENT, MATCH_PARENT)

            // Added after the list, so the container draws above it.
            headerContainerReference?.get()?.let { container ->
                wrapperLayout.addView(container, MATCH_PARENT, WRAP_CONTENT)
            }
        }
    }

    /**
     * Вызывается системой на этапе отрисовки [Canvas] [RecyclerView].
     * Идет отрисовка [stickyHeaderReference].
     *
     * Если под заголовком находится следующий заголовок,
     * текущий заголовок сдвигается, иначе он закрепляется сверху.
     *
     * @param c canvas
     * @param parent Current RecyclerView decorator
     * @param state Current state of RecyclerView
     */
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        // An empty list, or a first child not yet bound to an adapter position, draws nothing.
        val topChildPosition: Int =
            parent.getChildAt(0)?.let { parent.getChildAdapterPosition(it) } ?: return
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return
        }

        // A new view is inflated on each frame that createHeader does not skip.
        val currentHeader: View? = createHeader(topChildPosition)?.get()

        if (currentHeader == null) {
            return
        } else {
            measureHeader(WeakReference(parent), WeakReference<View?>(currentHeader), topChildPosition)
        }
        // The list child at the header's bottom edge; the coordinates are relative to the
        // RecyclerView.
        val childInContact =
            findChildUnder(currentHeader.bottom) ?: return
        val nextItemPosition = parent.getChildAdapterPosition(childInContact)

        // A header directly under the current one means two sections meet, so the current header
        // is pushed up and the pinned marker cleared.
        if (headerListener.isHeader(nextItemPosition)) {
            translateHeader(WeakReference<View?>(currentHeader), WeakReference<View?>(childInContact), topChildPosition, nextItemPosition)
            pinnedPosition = -2
        } else {
            showHeader(WeakReference(currentHeader), topChildPosition)
        }
    }

    /**
     * Отрисовка заголовка
     *
     * Задается высота контейнера, и заголовок
     * прикрепляется к нему.
     *
     * @param headerReference current decorator header
     */
    private fun showHeader(headerReference: WeakReference<View?>, topPosition: Int) {
        val headerContainer = headerContainerReference?.get() ?: return

        // Restores the full measured height, undoing any shrink from translateHeader.
        headerContainer.layoutParams.height = headerHeight

        attachHeader(headerReference, topPosition)
    }

    /**
     * Measures header to fit inside [RecyclerView]
     *
     * @param headerReference current decorator header
     */
    private fun measureHeader(recyclerReference: WeakReference<ViewGroup?>, headerReference: WeakReference<View?>, headerPosition: Int) {
        val recyclerView = recyclerReference.get() ?: return
        val currentHeader = headerReference.get() ?: return

        // Width is forced to the RecyclerView width minus its horizontal padding; height is left
        // unspecified so the header takes its natural height.
        val widthSpec: Int = View.MeasureSpec.makeMeasureSpec(recyclerView.width, View.MeasureSpec.EXACTLY)
        val heightSpec: Int = View.MeasureSpec.makeMeasureSpec(recyclerView.height, View.MeasureSpec.UNSPECIFIED)

        val childWidth = ViewGroup.getChildMeasureSpec(
            widthSpec,
            recyclerView.paddingLeft + recyclerView.paddingRight,
            currentHeader.layoutParams.width
        )
        val childHeight = ViewGroup.getChildMeasureSpec(
            heightSpec,
            recyclerView.paddingTop + recyclerView.paddingBottom,
            currentHeader.layoutParams.height
        )

        currentHeader.apply {
            // The inflated layout must contain the views HeaderTextBinding expects, otherwise bind
            // fails.
            val binding = HeaderTextBinding.bind(this)
            val headerText = binding.tvHeaderText

            (if (headerText.text == null || headerText.text.isBlank()) View.GONE else View.VISIBLE).also {
                // Blank text is hidden before measuring, so an empty header measures without its
                // text row.
                headerText.visibility = it
            }

            measure(childWidth, childHeight)
            headerHeight = measuredHeight
            headerListener.getHeaderBackgroundColor(headerPosition)?.let {
                binding.constraintHeader.background = ColorDrawable(it)
            }
            headerListener.getHeaderTextColor(headerPosition)?.let {
                headerText.setTextColor(it)
            }

            // Laid out at the origin so its bottom equals its height, which onDraw uses as the
            // contact point.
            layout(0, 0, measuredWidth, headerHeight)
        }
    }

    /**
     * Finds the child that spans the given y coordinate
     *
     * @param contactPoint y coordinate
     * @return child view, or null if none spans it
     */
    private fun findChildUnder(contactPoint: Int): View? {
        val nestedScrollView = recyclerViewReference.get() ?: return null
        return ((0 until nestedScrollView.childCount).map { nestedScrollView.getChildAt(it) }.firstOrNull { child: View ->
            child.let {
                // Top is inclusive and bottom exclusive: a child spanning 40 to 100 matches y 40
                // but not y 100.
                it.bottom > contactPoint && it.top <= contactPoint
            }
        })
    }

    /**
     * Creates static header view from layout xml
     *
     * @param itemPosition adapter position of the top child
     * @return created view, or null if no header should be shown
     **/
    private fun createHeader(itemPosition: Int): WeakReference<View>? {
        val topPosition = headerListener.getHeaderPosition(itemPosition)
        val headerLayout = headerListener.getHeaderLayoutRes(topPosition)
        val recyclerView = recyclerViewReference.get() ?: return null
        // The skip checks below only run when isReversed returns non-null; with null, a header is
        // always inflated.
        headerListener.isReversed()?.let { reversed ->
            var currentItemPosition = itemPosition

            stickyHeaderReference.get()?.let { stickyChildView ->
                val childUnder = findChildUnder(stickyChildView.bottom)
                if (childUnder != null) {
                    val nextPosition = recyclerView.getChildAdapterPosition(childUnder)
                    if (headerListener.isHeader(nextPosition)) {
                        pinnedPosition = -2
                    }
                }
            }

            // Non-reversed: skip when the top item is not a header, has no header position, and
            // something is already pinned.
            if (!reversed && !headerListener.isHeader(currentItemPosition) && topPosition == RecyclerView.NO_POSITION && pinnedPosition != -2)
                return null

            // Reversed: skip when the top item is not a header and its header position is already
            // pinned.
            if (reversed && !headerListener.isHeader(currentItemPosition) && topPosition != RecyclerView.NO_POSITION && pinnedPosition == topPosition)
                return null

            if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE && !headerListener.isIdleAllowed()) {
                return null
            }
        }

        // Set only after every skip check has passed, so skipped frames keep the previous value.
        pinnedPosition = topPosition

        return LayoutInflater.from(recyclerView.context).inflate(headerLayout, recyclerView,
            false).let {
            WeakReference(it)
        }.also {
            // Return code 1 scrolls back to the item. Code 2 scrolls up by the divider dimension,
            // falling back to 4dp (8px at density 2.0). Any other value does nothing.
            when (headerListener.configureHeader(it, topPosition)) {
                1 -> recyclerView.scrollToPosition(itemPosition)
                2 -> {
                    val headerSpacing = (try {
                        recyclerView.context.resources.getDimension(R.dimen.divider_height_brand)
                    } catch (e: Exception) {
                        // fall back to 4dp
                        4 * Resources.getSystem().displayMetrics.density
                    }).roundToInt()
                    recyclerView.smoothScrollBy(0, -headerSpacing)
                }
            }
        }
    }

    /**
     * Translates header view so that the next header pushes it up
     * @param currentHeaderReference current header view
     * @param nextHeaderReference list child that is the next header
     * @param currentHeaderPosition current header position
     * @param nextHeaderPosition next header position
     */
    private fun translateHeader(
        currentHeaderReference: WeakReference<View?>,
        nextHeaderReference: WeakReference<View?>,
        currentHeaderPosition: Int,
        nextHeaderPosition: Int
    ) {
        val headerContainer = headerContainerReference?.get() ?: return
        val nextHeaderView = nextHeaderReference.get() ?: return
        // Example: a next-header top of 30 and a current height of 50 give -20, so the header
        // moves up 20px and the container shrinks to headerHeight minus 20.
        val translateY = nextHeaderView.top - (currentHeaderReference.get()?.height ?: return)
        // Runs only while the next header is the attached one, alternating between re-attaching
        // the current header and just flipping the flag.
        if (stickyHeaderPosition == nextHeaderPosition && currentHeaderPosition != nextHeaderPosition) {
            if (!headerDetached) {
                    attachHeader(currentHeaderReference, currentHeaderPosition)
                    headerDetached = true
            } else {
                headerDetached = false
            }
        }
        stickyHeaderReference.get()?.apply {
            // Without margin layout params, nothing is moved.
            val params = (layoutParams as? ViewGroup.MarginLayoutParams) ?: return
            params.setMargins(0, translateY, 0, 0)
            layoutParams = params
            headerContainer.layoutParams.height =  headerHeight + translateY
        }
    }

    /**
     * Detaches the attached header and resets its position; the container itself stays in place.
     */
    fun clearHeader(){
        stickyHeaderReference.get()?.let {
            it.removeFromParent()
        }
        stickyHeaderReference = WeakReference<View?>(null)
        stickyHeaderPosition = 0
    }

    private fun attachHeader(headerReference: WeakReference<View?>, headerPosition: Int) {
        val headerContainer = headerContainerReference?.get() ?: return
        stickyHeaderReference = headerReference
        stickyHeaderPosition = headerPosition
        headerContainer.apply {
            // The container holds at most one header at a time.
            removeAllViews()
            headerReference.get()?.let {
                addView(it)
            }
            // swallow clicks on the pinned header
            setOnClickListener { }
        }
    }
}
