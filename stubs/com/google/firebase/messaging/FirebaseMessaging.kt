// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): the Firebase servers can't be reached
// here, so topic subscriptions are only recorded.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase

class FirebaseMessaging private constructor() {
    private val topics = mutableSetOf<String>()

    val subscribedTopics: Set<String>
        get() = topics

    fun subscribeToTopic(topic: String): Task<Unit> {
        topics += topic
        return Tasks.forResult(Unit)
    }

    companion object {
        private val shared = FirebaseMessaging()

        fun getInstance(): FirebaseMessaging = shared
    }
}

val Firebase.messaging: FirebaseMessaging
    get() = FirebaseMessaging.getInstance()
