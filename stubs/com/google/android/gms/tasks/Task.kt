// Stand-in for Google Play services Tasks (com.google.android.gms.tasks): the result holder that the Firebase and
// Play stand-ins return. Their work finishes at once, so a task is complete when it is handed out and its
// listeners run as they are added.
package com.google.android.gms.tasks

class Task<TResult> internal constructor(private val value: TResult?, val exception: Exception?) {
    val isSuccessful: Boolean
        get() = exception == null

    /** The result of a successful task; reading it on a failed task throws. */
    @Suppress("UNCHECKED_CAST")
    val result: TResult
        get() = if (exception == null) value as TResult else throw RuntimeException(exception)

    fun addOnSuccessListener(listener: OnSuccessListener<TResult>): Task<TResult> {
        if (isSuccessful) listener.onSuccess(result)
        return this
    }

    fun addOnCompleteListener(listener: OnCompleteListener<TResult>): Task<TResult> {
        listener.onComplete(this)
        return this
    }
}

fun interface OnSuccessListener<TResult> {
    fun onSuccess(result: TResult)
}

fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}

object Tasks {
    fun <TResult> forResult(result: TResult): Task<TResult> = Task(result, null)
}
