package com.pelreno.lemuroid.app.mobile.feature.favorites

import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.pelreno.lemuroid.app.mobile.base.BaseViewModel
import com.pelreno.lemuroid.app.shared.covers.CoverLoader
import com.pelreno.lemuroid.lib.library.db.RetrogradeDatabase
import com.pelreno.lemuroid.lib.library.db.entity.Game
import kotlinx.coroutines.flow.Flow

class FavoritesViewModel : BaseViewModel() {

    private var favorites: Flow<PagingData<Game>>? = null

    /**
     * The paged favourite games. The pager is built once per ViewModel, so collecting again on
     * each start reuses its cache. The covers are loaded by the adapter, not here.
     */
    fun getFavoritesData(db: RetrogradeDatabase, coverLoader: CoverLoader): Flow<PagingData<Game>> =
        favorites ?: Pager(PagingConfig(pageSize = PAGE_SIZE)) { db.gameDao().selectFavorites() }
            .flow
            .cachedIn(viewModelScope)
            .also { favorites = it }

    companion object {
        private const val PAGE_SIZE = 20
    }
}
