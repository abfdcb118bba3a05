/*
 * Maps each system-id list from the game DAO to GameSystem values, in the DAO's order, every time
 * that flow emits.
 */
package com.pelreno.lemuroid.app.mobile.feature.systems

import com.pelreno.lemuroid.app.mobile.base.BaseViewModel
import com.pelreno.lemuroid.lib.library.GameSystem
import com.pelreno.lemuroid.lib.library.db.RetrogradeDatabase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@HiltViewModel
class SystemsViewModel @Inject constructor(
    retrogradeDb: RetrogradeDatabase,
) : BaseViewModel() {
    /** The systems that have at least one game in the library. */
    val systems: Flow<List<GameSystem>> = retrogradeDb.gameDao().selectSystemIds()
        .map { ids -> ids.map { GameSystem.findById(it) } }
}
