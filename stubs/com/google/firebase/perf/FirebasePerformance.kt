// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf), which no registry
// here serves. Traces time themselves and keep their attributes in the app; nothing is uploaded.
package com.google.firebase.perf

import com.google.firebase.perf.metrics.Trace

class FirebasePerformance private constructor() {
    /**
     * Kept in memory only, so it is true again at each start; Firebase Performance persists this
     * setting across launches.
     */
    @Volatile
    var isPerformanceCollectionEnabled: Boolean = true

    fun newTrace(traceName: String): Trace = Trace(traceName) { isPerformanceCollectionEnabled }

    companion object {
        private val shared by lazy { FirebasePerformance() }

        @JvmStatic
        fun getInstance(): FirebasePerformance = shared
    }
}
