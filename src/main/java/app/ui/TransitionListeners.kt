package app.ui

import c2.n_2

/**
 * Each callback is optional; absent ones do nothing when the transition reaches that stage.
 */
fun n_2.addTransitionListener(
    onStart: ((n_2) -> Unit)? = null,
    onEnd: ((n_2) -> Unit)? = null,
    onCancel: ((n_2) -> Unit)? = null,
    onPause: ((n_2) -> Unit)? = null,
    onResume: ((n_2) -> Unit)? = null
) {
    // Registers a fresh listener on each call, so repeated calls stack their listeners.
    a(object : n_2.f_2 {
        override fun c(transition: n_2) {
            onStart?.invoke(transition)
        }
        override fun d(transition: n_2) {
            onPause?.invoke(transition)
        }
        override fun b(transition: n_2) {
            onResume?.invoke(transition)
        }
        override fun a(transition: n_2) {
            onCancel?.invoke(transition)
        }
        override fun e(transition: n_2) {
            onEnd?.invoke(transition)
        }
    })
}

/**
 * Shorthand for the case where only the start callback matters.
 */
fun n_2.onStart(action: (n_2) -> Unit) = addTransitionListener(onStart = action)
fun n_2.onEnd(action: (n_2) -> Unit) = addTransitionListener(onEnd = action)
