package com.pelreno.lemuroid.app.mobile.feature.home_new

import com.pelreno.lemuroid.lib.library.db.entity.Game

/**
 * Snapshot of the home lists. The default is the state before the library has been read.
 */
data class HomeUIState(
    val discoveryGames: List<Game> = emptyList(),
    val recentGames: List<Game> = emptyList(),
    val loading: Boolean = true,
)
