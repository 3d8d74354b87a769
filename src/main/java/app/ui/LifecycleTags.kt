package app.ui

import androidx.lifecycle.i0_2

/**
 * Uses the runtime class name, so subclasses report their own name.
 */
val i0_2.TAG: String
    get() = javaClass.simpleName
