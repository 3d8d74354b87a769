/*
 * Plays the reading-list feedback popups on the main thread from suspending code. The added popup
 * gets the article image or a fallback drawable, is placed above the bottom navigation's
 * reading-list item, and runs its motion transition; the removed popup fades an overlay in and
 * out. Because each launch sits inside coroutineScope, the caller resumes only once that block has
 * started its animation.
 */
package app.ui

import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.get
import app.ui2.ActivityMainBinding
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.common.JPLog
import dk.watchmedier.mediawatch.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.roundToInt

suspend fun ActivityMainBinding.setArticleAddedToReadingListAnimationPositionAndAnimate(imageUrl: String?) {
    val me = this

    coroutineScope {
        // Suspends until the popup has been positioned and its transition started
        suspendCoroutine<Unit> { continuation ->
            launch(Dispatchers.Main) {
                val bottomNavigationView = try {
                    // An empty navigationBar throws and is logged, and a missing item gives null;
                    // both take the early exit below.
                    me.navigationBar[0].findViewById<View>(R.id.navigation_bottom_reading_list)
                } catch (ex: Exception) {
                    JPLog.logException(
                        Firebase.crashlytics,
                        "ActivityMainBinding",
                        ex,
                        ""
                    )
                    null
                } ?: run {
                    // Without this resume the caller would stay suspended forever.
                    continuation.resume(Unit)
                    return@launch
                }

                if (imageUrl != null) {
                    me.articleReadingListAddedInclude.ivPopUp.loadImage(imageUrl)
                } else {
                    val imageDrawable = AppCompatResources.getDrawable(
                        me.root.context,
                        R.drawable.ic_article_reading_list_added_no_image
                    )
                    me.articleReadingListAddedInclude.ivPopUp.setImageDrawable(imageDrawable)
                }

                // Center the popup horizontally above the reading list item of the bottom navigation
                val left = bottomNavigationView.left
                // Example: left 400 and right 600 give centerX 500, and a 200-wide container then
                // gives popupLeft 400. An unmeasured container has width and height 0.
                val centerX = left + ((bottomNavigationView.right - left) / 2.0).roundToInt()
                val popupView = me.articleReadingListAddedInclude.root
                val width = me.articleReadingListAddedInclude.popUpContainer.width
                val height = me.articleReadingListAddedInclude.popUpContainer.height
                val popupLeft = centerX - (width / 2.0).roundToInt()
                // Puts the popup's bottom margin_small above the bar, measured from anchorView's
                // top: bar top 1800, anchor top 0, height 150 and margin 8 give 1642.
                val popupTop = me.navigationBar.top - me.anchorView.top - (height + me.root.resources.getDimension(R.dimen.margin_small)).roundToInt()
                // The margins count from anchorView only because of the two constraints set here.
                val layoutParams = popupView.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.topToTop = me.anchorView.id
                layoutParams.startToStart = me.anchorView.id
                layoutParams.leftMargin = popupLeft
                layoutParams.topMargin = popupTop

                popupView.requestLayout()
                // Jumping to the start state first lets each call replay the whole transition.
                popupView.jumpToState(R.id.article_reading_list_added_start)
                popupView.enableTransition(R.id.article_reading_list_added_transition_start, true)
                popupView.enableTransition(R.id.article_reading_list_added_transition_end, true)
                popupView.transitionToState(R.id.article_reading_list_added_end)
                continuation.resume(Unit)
            }
        }
    }
}

suspend fun ActivityMainBinding.setArticleRemovedFromReadingListAnimationAndAnimate() {
    val me = this

    coroutineScope {
        suspendCoroutine<Unit> { continuation ->
            launch(Dispatchers.Main) {
                val view = me.articleReadingListRemovedInclude.root
                // Setting alpha to 0 before VISIBLE avoids a flash. The view fades in over 750 ms,
                // holds for 500 ms, fades out over 750 ms, then becomes GONE.
                view.alpha = 0f
                view.visibility = View.VISIBLE
                view.requestLayout()

                view.animate().alpha(1f).setDuration(750L).withEndAction {
                    view.animate().alpha(0f).setDuration(750L).withEndAction { view.visibility = View.GONE }.setStartDelay(500L).start()
                }.start()
            }
            // Resumes right away without waiting for the animation
            continuation.resume(Unit)
        }
    }
}
