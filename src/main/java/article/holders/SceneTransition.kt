package article.holders

import android.view.ViewGroup
import androidx.transition.Scene
import androidx.transition.Transition
import androidx.transition.TransitionManager

/**
 * Despite its name this delegates to beginTransition, which switches to a scene rooted at this
 * group.
 */
fun ViewGroup.beginDelayedTransition(transition: Transition) {
    beginTransition(transition)
}

// Goes to a scene rooted at this view group using the given transition
fun ViewGroup.beginTransition(transition: Transition) {
    TransitionManager.go(Scene(this), transition)
}
