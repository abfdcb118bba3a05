/*
 * Holds the search text and turns it into paged database results for the search screen. Each new
 * query value starts a fresh Pager over gameDao().searchGames. cachedIn keeps the current pages in
 * the view model scope, so the activity can collect again after a restart and receive the cached
 * data.
 */
package com.pelreno.lemuroid.app.mobile.feature.search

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
import kotlinx.coroutines.flow.flatMapLatest

@HiltViewModel
class SearchGameVM @Inject constructor(
    @ApplicationContext appContext: Context,
    retrogradeDb: RetrogradeDatabase,
) : BaseViewModel() {
    /** The text typed in the search field. */
    val query = MutableStateFlow("")

    /**
     * True while any pending library operation runs; the activity reports it as its busy state.
     */
    val displayProgress: LiveData<Boolean> = PendingOperationsMonitor(appContext).anyOperationInProgress()

    /** The games whose title contains the query, paged; a new query replaces the previous pages. */
    @OptIn(ExperimentalCoroutinesApi::class)
    val games: Flow<PagingData<Game>> = query
        .flatMapLatest { text ->
            Pager(PagingConfig(pageSize = PAGE_SIZE)) { retrogradeDb.gameDao().searchGames(text) }.flow
        }
        .cachedIn(viewModelScope)

    companion object {
        // Items per page requested by each Pager built from a query.
        private const val PAGE_SIZE = 20
    }
}
