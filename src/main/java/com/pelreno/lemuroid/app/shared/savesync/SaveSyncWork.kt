package com.pelreno.lemuroid.app.shared.savesync

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.pelreno.lemuroid.lib.savesync.SaveSyncManager
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

/** Copies the saves to the save-sync store. */
@HiltWorker
class SaveSyncWork @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted workerParams: WorkerParameters,
    private val saveSyncManager: SaveSyncManager,
) : Worker(context, workerParams) {

    override fun doWork(): Result {
        if (!saveSyncManager.isSupported || !saveSyncManager.isConfigured) return Result.failure()
        saveSyncManager.sync()
        return Result.success()
    }

    companion object {
        const val UNIQUE_WORK_ID = "save_sync_work"

        /** A sync asked for while one is pending or running is dropped. */
        fun enqueueManualWork(context: Context) {
            WorkManager.getInstance(context).enqueueUniqueWork(
                UNIQUE_WORK_ID,
                ExistingWorkPolicy.KEEP,
                OneTimeWorkRequest.from(SaveSyncWork::class.java),
            )
        }
    }
}
