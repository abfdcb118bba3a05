/*
 * Turns a list of system ids into paged games and republishes them only while a caller runs
 * bindResumedState. Setting systemIds starts a new Pager over selectGamesBySystems and skips the
 * empty list it starts with. pagedGames is cached in the view model scope. bindResumedState copies
 * each PagingData into currentGames, and games exposes the latest one once any exists, so a new
 * collector of games still gets the last value after bindResumedState stops.
 */
package com.pelreno.lemuroid.app.mobile.feature.systems.games

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.pelreno.lemuroid.app.mobile.base.BaseViewModel
import com.pelreno.lemuroid.app.shared.library.PendingOperationsMonitor
import com.pelreno.lemuroid.lib.library.db.RetrogradeDatabase
import com.pelreno.lemuroid.lib.library.db.entity.Game
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest

/**
 * The games of the systems in systemIds, paged. bindResumedState feeds games while the screen is
 * resumed; the activity submits games to its adapter.
 */
@HiltViewModel
class GameBySystemVM @Inject constructor(
    @ApplicationContext appContext: Context,
    retrogradeDb: RetrogradeDatabase,
) : BaseViewModel() {
    val systemIds = MutableStateFlow<List<String>>(emptyList())

    val displayProgress: LiveData<Boolean> = PendingOperationsMonitor(appContext).anyOperationInProgress()

    @OptIn(ExperimentalCoroutinesApi::class)
    private val pagedGames: Flow<PagingData<Game>> = systemIds
        .filter { it.isNotEmpty() }
        .flatMapLatest { ids ->
            Pager(PagingConfig(pageSize = PAGE_SIZE)) { retrogradeDb.gameDao().selectGamesBySystems(ids) }.flow
        }
        .cachedIn(viewModelScope)

    /**
     * Null until the first PagingData arrives; filterNotNull keeps that null from reaching
     * collectors of games.
     */
    private val currentGames = MutableStateFlow<PagingData<Game>?>(null)

    val games: Flow<PagingData<Game>> = currentGames.filterNotNull()

    /**
     * Suspends as long as its coroutine lives, since the cached pagedGames flow does not complete.
     * It therefore has to run in a coroutine that is cancelled when forwarding should stop.
     */
    suspend fun bindResumedState() {
        pagedGames.collect { currentGames.value = it }
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}
