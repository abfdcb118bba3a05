/*
 * Exposes library state to the main screen: two LiveData flags for pending work and directory
 * scans, a one-shot game count read from the database, and plain fields the screen keeps between
 * calls.
 */
package com.pelreno.lemuroid.app.mobile.feature.main

import android.content.Context

import androidx.lifecycle.LiveData

import com.pelreno.lemuroid.app.mobile.base.BaseViewModel
import com.pelreno.lemuroid.app.shared.library.PendingOperationsMonitor
import com.pelreno.lemuroid.lib.library.db.RetrogradeDatabase

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

@HiltViewModel
class MainViewModel
    @Inject
    constructor(
        @ApplicationContext private val appContext: Context,
        private val retrogradeDb: RetrogradeDatabase,
    ) : BaseViewModel() {
        var currentGameCount = 0
        // Each of these two flags builds its own PendingOperationsMonitor from the application
        // context.
        val displayProgress: LiveData<Boolean> = PendingOperationsMonitor(appContext).anyOperationInProgress()
        val dirScan: LiveData<Boolean> = PendingOperationsMonitor(appContext).isDirectoryScanInProgress()

        var selectedUrisCount = 0
        var hadShowInapp: Boolean = false

        // This takes only the first value of the count flow, on the IO dispatcher. It returns a
        // snapshot and does not follow later changes.
        suspend fun getCurrentGameCount(): Int {
            return withContext(Dispatchers.IO) {
                return@withContext retrogradeDb.gameDao().countGames().first()
            }
        }
    }
