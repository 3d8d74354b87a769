/*
 * Adapts optional lambdas to a Transition.TransitionListener so callers pass only the events they
 * need, and null callbacks are skipped. Every call adds a new listener and none are removed here,
 * so calling onEnd twice on one transition runs both actions at its end.
 */
package app.ui

import androidx.transition.Transition

fun Transition.addTransitionListener(
    onStart: ((Transition) -> Unit)? = null,
    onEnd: ((Transition) -> Unit)? = null,
    onCancel: ((Transition) -> Unit)? = null,
    onPause: ((Transition) -> Unit)? = null,
    onResume: ((Transition) -> Unit)? = null
) {
    addListener(object : Transition.TransitionListener {
        override fun onTransitionStart(transition: Transition) {
            onStart?.invoke(transition)
        }
        override fun onTransitionPause(transition: Transition) {
            onPause?.invoke(transition)
        }
        override fun onTransitionResume(transition: Transition) {
            onResume?.invoke(transition)
        }
        override fun onTransitionCancel(transition: Transition) {
            onCancel?.invoke(transition)
        }
        override fun onTransitionEnd(transition: Transition) {
            onEnd?.invoke(transition)
        }
    })
}

/**
 * Shorthands that register a listener with a single callback.
 */
fun Transition.onStart(action: (Transition) -> Unit) = addTransitionListener(onStart = action)
fun Transition.onEnd(action: (Transition) -> Unit) = addTransitionListener(onEnd = action)
