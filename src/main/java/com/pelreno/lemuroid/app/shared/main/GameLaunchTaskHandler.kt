package com.pelreno.lemuroid.app.shared.main

import android.app.Activity
import android.content.Intent
import androidx.core.content.IntentCompat
import com.pelreno.lemuroid.app.shared.game.GameActivity
import com.pelreno.lemuroid.lib.library.db.RetrogradeDatabase
import com.pelreno.lemuroid.lib.library.db.entity.Game
import javax.inject.Inject

class GameLaunchTaskHandler @Inject constructor(private val retrogradeDb: RetrogradeDatabase) {
    /**
     * Handles the game screen's result (request code 1001): the game it hands back is marked played
     * now, so it leads the recent games. The game screen writes its save itself before it returns.
     */
    suspend fun handleGameFinish(restoreSaveOnStart: Boolean, activity: Activity, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK || data == null) return
        val game = IntentCompat.getSerializableExtra(data, GameActivity.EXTRA_GAME, Game::class.java) ?: return
        val dao = retrogradeDb.gameDao()
        val stored = dao.selectByFileUri(game.fileUri) ?: return
        dao.update(stored.copy(lastPlayedAt = System.currentTimeMillis()))
    }
}
