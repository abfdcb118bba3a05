/*
 * Exposes the recent and discover game lists from the database with no length limit, and a
 * LiveData telling whether any pending library operation is running. Nothing is collected here;
 * the consumers subscribe.
 */
package com.pelreno.lemuroid.app.mobile.feature.home_new.allgame

import android.content.Context
import androidx.lifecycle.LiveData
import com.pelreno.lemuroid.app.mobile.base.BaseViewModel
import com.pelreno.lemuroid.app.shared.library.PendingOperationsMonitor
import com.pelreno.lemuroid.lib.library.db.RetrogradeDatabase
import com.pelreno.lemuroid.lib.library.db.entity.Game
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

/**
 * The full recent and discover lists behind the home screen's "more" buttons.
 */
@HiltViewModel
class AllGameVM @Inject constructor(
    @ApplicationContext appContext: Context,
    retrogradeDb: RetrogradeDatabase,
) : BaseViewModel() {
    /**
     * Int.MAX_VALUE as the limit leaves both lists effectively uncapped, where the home rows take
     * 10 and 9.
     */
    val recentGames: Flow<List<Game>> = retrogradeDb.gameDao().selectRecentGames(Int.MAX_VALUE)
    val discoverGames: Flow<List<Game>> = retrogradeDb.gameDao().selectDiscoverGames(Int.MAX_VALUE)
    /**
     * The monitor is built from the application context, so it holds no activity.
     */
    val displayProgress: LiveData<Boolean> = PendingOperationsMonitor(appContext).anyOperationInProgress()
}
