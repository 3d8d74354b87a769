// Stand-in for the trace of Firebase Performance Monitoring (firebase-perf), not served here: it
// measures the time between start and stop and keeps its attributes, while collection is enabled.
package com.google.firebase.perf.metrics

class Trace internal constructor(val name: String, private val collectionEnabled: () -> Boolean) {
    private val attributes = mutableMapOf<String, String>()
    private var startNanos: Long? = null
    private var durationNanos: Long? = null

    fun start() {
        if (collectionEnabled()) startNanos = System.nanoTime()
    }

    fun stop() {
        startNanos?.let { durationNanos = System.nanoTime() - it }
    }

    /**
     * Takes any number and length; Firebase keeps at most five attributes, with names up to 40 and
     * values up to 100 characters.
     */
    @Synchronized
    fun putAttribute(attribute: String, value: String) {
        attributes[attribute] = value
    }
}
