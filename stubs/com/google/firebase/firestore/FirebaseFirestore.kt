/*
 * Stand-in for Cloud Firestore, which Maven Central does not serve: only what the launcher's error
 * report uses. Added documents stay in memory under generated ids (readable by tests) and each is
 * written to the log; nothing leaves the device.
 */
package com.google.firebase.firestore

import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase
import java.util.UUID

val Firebase.firestore: FirebaseFirestore
    get() = FirebaseFirestore

object FirebaseFirestore {
    private val collections = HashMap<String, CollectionReference>()

    @Synchronized
    fun collection(collectionPath: String): CollectionReference =
        collections.getOrPut(collectionPath) { CollectionReference(collectionPath) }
}

class CollectionReference(val path: String) {
    /**
     * Documents by id, in the order added.
     */
    val documents = LinkedHashMap<String, Map<String, Any?>>()

    @Synchronized
    fun add(data: Map<String, Any?>): Task<DocumentReference> {
        val id = UUID.randomUUID().toString().replace("-", "").take(20)
        documents[id] = data
        Log.i("Firestore", "$path/$id: $data")
        return Tasks.forResult(DocumentReference(id))
    }
}

class DocumentReference(val id: String)

/**
 * Marks a field the server fills with its time when the write is applied.
 */
class FieldValue private constructor() {
    override fun toString() = "serverTimestamp()"

    companion object {
        @JvmStatic
        fun serverTimestamp(): FieldValue = FieldValue()
    }
}
