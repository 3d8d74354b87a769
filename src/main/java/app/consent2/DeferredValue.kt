/*
 * Holds one value that may arrive later and runs waiting callbacks when it does; clear resets
 * both.
 */
package app.consent2

import java.util.concurrent.atomic.AtomicReference

class DeferredValue<T> {
    private val callbacks = AtomicReference<List<(T) -> Unit>>(emptyList())
    private val value = AtomicReference<T?>(null)

    fun resolve(value: T) {
        this.value.set(value)
        // Callbacks queued before resolve run once with the value, then the queue is emptied.
        callbacks.get().forEach { it(value) }
        callbacks.set(mutableListOf())
    }

    fun addCallback(callback: (T) -> Unit) {
        val currentValue = getValue()
        if (currentValue != null) {
            callback(currentValue)
        } else {
            callbacks.set(callbacks.get() + callback)
        }
    }

    fun getValue(): T? = value.get()

    fun clear() {
        callbacks.set(emptyList())
        value.set(null)
    }
}
