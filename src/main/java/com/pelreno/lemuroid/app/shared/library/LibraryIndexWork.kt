package com.pelreno.lemuroid.app.shared.library

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.pelreno.lemuroid.lib.library.GameSystem
import com.pelreno.lemuroid.lib.library.db.RetrogradeDatabase
import com.pelreno.lemuroid.lib.library.db.entity.Game
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

/** Stores a game for each picked document of a known system (by its extension); the rest are skipped. */
@HiltWorker
class LibraryIndexWork @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted workerParams: WorkerParameters,
    private val retrogradeDb: RetrogradeDatabase,
) : CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        val now = System.currentTimeMillis()
        val games = PickedDocuments.take(applicationContext).mapNotNull { uri ->
            val fileName = displayName(Uri.parse(uri))
            val system = GameSystem.findByExtension(fileName.substringAfterLast('.', "")) ?: return@mapNotNull null
            Game(
                fileName = fileName,
                fileUri = uri,
                title = fileName.substringBeforeLast('.'),
                systemId = system.id,
                developer = null,
                coverFrontUrl = null,
                lastIndexedAt = now,
            )
        }
        retrogradeDb.gameDao().insert(games)
        return Result.success()
    }

    /** The document's display name, or the last segment of its URI when the provider gives none. */
    private fun displayName(uri: Uri): String =
        applicationContext.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null }
            ?: uri.lastPathSegment.orEmpty().substringAfterLast('/')
}
