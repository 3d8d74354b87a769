// Stand-in for the Cloud Firestore Kotlin extensions (firebase-firestore-ktx), which are not served.
package com.google.firebase.firestore.ktx

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QueryDocumentSnapshot
import com.google.firebase.ktx.Firebase

val Firebase.firestore: FirebaseFirestore
    get() = FirebaseFirestore.getInstance()

inline fun <reified T : Any> QueryDocumentSnapshot.toObject(): T = toObject(T::class.java)
