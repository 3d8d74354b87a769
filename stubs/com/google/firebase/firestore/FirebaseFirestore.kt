// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which is not served: the
// members the app calls, over collections and documents kept in this process's own store.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.serializer

/**
 * Keeps every collection as an in-process map from document id to field map, which the references
 * read and write directly, so data lasts only as long as the process.
 */
@Target(AnnotationTarget.CLASS)
annotation class IgnoreExtraProperties

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER, AnnotationTarget.FIELD)
annotation class Exclude

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER, AnnotationTarget.FIELD)
annotation class PropertyName(val value: String)

enum class Source { DEFAULT, SERVER, CACHE }

class FirebaseFirestoreSettings private constructor() {
    class Builder {
        fun build() = FirebaseFirestoreSettings()
    }
}

class FirebaseFirestore private constructor() {
    internal val store = ConcurrentHashMap<String, MutableMap<String, Map<String, Any?>>>()
    var firestoreSettings: FirebaseFirestoreSettings = FirebaseFirestoreSettings.Builder().build()

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath)

    /** Nothing is cached apart from the store itself, so there is nothing to clear. */
    fun clearPersistence(): Task<Void?> = Tasks.forResult(null)

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance() = instance
    }
}

class CollectionReference internal constructor(private val firestore: FirebaseFirestore, private val path: String) {
    fun document(documentPath: String) = DocumentReference(firestore, path, documentPath)

    /** Documents in the order they were written; [Source.CACHE] marks the snapshot as cached. */
    fun get(source: Source): Task<QuerySnapshot> {
        val documents = firestore.store[path]?.entries?.map { QueryDocumentSnapshot(it.key, it.value) } ?: emptyList()
        // isFromCache here is true only when Source.CACHE is asked for, whereas Firestore also
        // reports it for a DEFAULT read served from its cache while offline.
        return Tasks.forResult(QuerySnapshot(documents, SnapshotMetadata(source == Source.CACHE)))
    }
}

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, private val collection: String, val id: String) {
    fun get(source: Source): Task<DocumentSnapshot> =
        Tasks.forResult(DocumentSnapshot(id, firestore.store[collection]?.get(id)))

    fun set(data: Map<String, Any?>): Task<Void?> {
        firestore.store.getOrPut(collection) { java.util.Collections.synchronizedMap(LinkedHashMap()) }[id] = data.toMap()
        return Tasks.forResult(null)
    }
}

class SnapshotMetadata internal constructor(val isFromCache: Boolean)

open class DocumentSnapshot internal constructor(val id: String, internal val data: Map<String, Any?>?) {
    fun get(field: String): Any? = data?.get(field)

    /** Maps the fields onto [valueType] through its kotlinx serializer; fields it lacks are skipped. */
    open fun <T> toObject(valueType: Class<T>): T? = data?.let { fields ->
        @Suppress("UNCHECKED_CAST")
        json.decodeFromJsonElement(serializer(valueType), toJson(fields)) as T
    }

    /**
     * Objects are built through kotlinx serialization, so the target class must be serializable
     * and PropertyName and Exclude are never read, unlike Firestore, which maps plain classes by
     * reflection and honours both.
     */
    private fun toJson(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to toJson(it.value) })
        is Iterable<*> -> JsonArray(value.map { toJson(it) })
        is Array<*> -> JsonArray(value.map { toJson(it) })
        is Boolean -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        else -> JsonPrimitive(value.toString())
    }

    private companion object {
        val json = Json { ignoreUnknownKeys = true; coerceInputValues = true; isLenient = true }
    }
}

class QueryDocumentSnapshot internal constructor(id: String, data: Map<String, Any?>) : DocumentSnapshot(id, data) {
    override fun <T> toObject(valueType: Class<T>): T = super.toObject(valueType)!!
}

class QuerySnapshot internal constructor(
    private val documents: List<QueryDocumentSnapshot>,
    val metadata: SnapshotMetadata
) : Iterable<QueryDocumentSnapshot> {
    fun size() = documents.size
    override fun iterator() = documents.iterator()
}
