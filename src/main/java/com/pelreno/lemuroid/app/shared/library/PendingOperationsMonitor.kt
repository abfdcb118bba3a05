package com.pelreno.lemuroid.app.shared.library

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.work.WorkManager
import androidx.work.WorkQuery
import com.pelreno.lemuroid.app.shared.savesync.SaveSyncWork

/** Reports whether the library's background work is pending or running. */
class PendingOperationsMonitor(private val appContext: Context) {
    fun anyOperationInProgress(): LiveData<Boolean> =
        inProgress(LibraryIndexScheduler.LIBRARY_INDEX_WORK_ID, SaveSyncWork.UNIQUE_WORK_ID)

    /** Emits false again each time a scan ends. */
    fun isDirectoryScanInProgress(): LiveData<Boolean> = inProgress(LibraryIndexScheduler.LIBRARY_INDEX_WORK_ID)

    private fun inProgress(vararg uniqueWorkNames: String): LiveData<Boolean> =
        WorkManager.getInstance(appContext)
            .getWorkInfosLiveData(WorkQuery.Builder.fromUniqueWorkNames(uniqueWorkNames.toList()).build())
            .map { infos -> infos.any { !it.state.isFinished } }
}
