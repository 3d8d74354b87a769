package app.ui

import androidx.lifecycle.ViewModel

/**
 * Uses the runtime class name, so subclasses report their own name.
 */
val ViewModel.TAG: String
    get() = javaClass.simpleName

/**
 * The simple name of the receiver's class, used as its log tag.
 */
fun Any.getTagName(): String = javaClass.simpleName
