package com.pelreno.lemuroid.lib.savesync

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Save sync. The cloud behind it is a sign-in service that can't be reached here, so its store is a
 * stand-in: the folder "cloud-saves" in the app's files dir.
 */
@Singleton
class SaveSyncManager @Inject constructor(@ApplicationContext private val context: Context) {
    private val cloudDir = File(context.filesDir, "cloud-saves")

    /** The stand-in store is always available. */
    val isSupported: Boolean = true

    val isConfigured: Boolean
        get() = cloudDir.isDirectory || cloudDir.mkdirs()

    /** Copies every save to the store and returns how many were copied. */
    fun sync(): Int {
        val saves = savesDir(context).listFiles().orEmpty().filter { it.isFile }
        saves.forEach { it.copyTo(File(cloudDir, it.name), overwrite = true) }
        return saves.size
    }

    companion object {
        /** Where the game screen writes each game's save. */
        fun savesDir(context: Context): File = File(context.filesDir, "saves")
    }
}
