// Stand-in for the Firebase Authentication Kotlin extensions (firebase-auth-ktx), which are not served.
package com.google.firebase.auth.ktx

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.ktx.Firebase

val Firebase.auth: FirebaseAuth
    get() = FirebaseAuth.getInstance()
