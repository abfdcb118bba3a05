/*
 * Turns the game database into home-screen state and passes user intents and the
 * notification-permission state to the home fragment. Recent and discover games are combined into
 * one HomeUIState, which bindLaunchFirst hands to the fragment. bindLaunchSecond delivers queued
 * actions and triggers at most one permission request. Both bind methods suspend while they
 * collect, so each needs its own coroutine.
 */
package com.pelreno.lemuroid.app.mobile.feature.home_new

import com.pelreno.lemuroid.app.mobile.base.BaseViewModel
import com.pelreno.lemuroid.lib.library.db.RetrogradeDatabase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

@HiltViewModel
class HomeNewVM @Inject constructor(
    retrogradeDb: RetrogradeDatabase,
) : BaseViewModel() {

    /**
     * combine emits only once both DAO flows have emitted, then again on every change to either.
     * loading is always false here, so a true value can only come from the HomeUIState default.
     */
    private val uiState: Flow<HomeUIState> = combine(
        retrogradeDb.gameDao().selectRecentGames(RECENT_GAMES_LIMIT),
        retrogradeDb.gameDao().selectDiscoverGames(DISCOVER_GAMES_LIMIT),
    ) { recent, discover ->
        HomeUIState(discoveryGames = discover, recentGames = recent, loading = false)
    }

    /**
     * Actions sent before bindLaunchSecond starts collecting wait in the buffer. Each action
     * reaches one collector and is not replayed.
     */
    private val actions = Channel<HomeAction>(Channel.BUFFERED)

    // null until the fragment has reported the permission state.
    private val notificationsGranted = MutableStateFlow<Boolean?>(null)

    // The permission is asked for at most once in this ViewModel's life.
    private var notificationPermissionRequested = false

    fun launchAction(action: HomeAction) {
        // trySend returns at once without suspending, so a click handler can call it directly.
        actions.trySend(action)
    }

    fun updateNotificationPermission(granted: Boolean) {
        notificationsGranted.value = granted
    }

    /**
     * The state is stored on the fragment before handleHomeUIState runs, so the handler reads the
     * new value. This does not return while uiState keeps emitting.
     */
    suspend fun bindLaunchFirst(fragment: HomeNewFragment) {
        uiState.collect {
            fragment.currentUIState = it
            fragment.handleHomeUIState()
        }
    }

    suspend fun bindLaunchSecond(fragment: HomeNewFragment) {
        // coroutineScope waits for both child launches, so this suspends while either collector
        // runs. Cancelling the caller cancels both.
        coroutineScope {
            launch {
                actions.receiveAsFlow().collect { action ->
                    when (action) {
                        HomeAction.CHANGE_STORAGE_FOLDER -> fragment.handleChangeStorageFolder()
                    }
                }
            }
            launch {
                // The StateFlow first emits its current value, so the initial null arrives and is
                // ignored. The flag is set before the fragment is called, so a later false (after
                // a true, or on a rebind) never asks again.
                notificationsGranted.collect { granted ->
                    if (granted == false && !notificationPermissionRequested) {
                        notificationPermissionRequested = true
                        fragment.handleNotificationPermissionRequest()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Caps for the home rows. AllGameVM lifts them for the full lists.
         */
        private const val RECENT_GAMES_LIMIT = 10
        private const val DISCOVER_GAMES_LIMIT = 9
    }
}
