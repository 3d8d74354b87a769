// Stand-in for the Kotlin extensions of Firebase Performance (firebase-perf-ktx), not served here:
// see com.google.firebase.perf.FirebasePerformance.
package com.google.firebase.perf.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.FirebasePerformance

val Firebase.performance: FirebasePerformance
    get() = FirebasePerformance.getInstance()
