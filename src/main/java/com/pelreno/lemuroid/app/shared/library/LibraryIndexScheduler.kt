package com.pelreno.lemuroid.app.shared.library

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

object LibraryIndexScheduler {
    const val LIBRARY_INDEX_WORK_ID = "library_index_work"

    /** Indexes the picked documents in the background; a scan asked for during another runs after it. */
    fun scheduleLibrarySync(context: Context) {
        WorkManager.getInstance(context).enqueueUniqueWork(
            LIBRARY_INDEX_WORK_ID,
            ExistingWorkPolicy.APPEND_OR_REPLACE,
            OneTimeWorkRequest.from(LibraryIndexWork::class.java),
        )
    }
}
