package com.pelreno.lemuroid.app.shared

import android.widget.Toast
import com.pelreno.lemuroid.R
import com.pelreno.lemuroid.app.shared.game.GameActivity
import com.pelreno.lemuroid.app.shared.main.BusyActivity
import com.pelreno.lemuroid.lib.library.db.RetrogradeDatabase
import com.pelreno.lemuroid.lib.library.db.entity.Game
import dagger.hilt.android.scopes.ActivityScoped
import fxc.dev.common.Fox
import fxc.dev.common.premium
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Plays games and toggles favourites for the screens. Activity-scoped: each screen sets itself as
 * the host in its init, and the fragments of MainActivity share its instance.
 */
@ActivityScoped
class GameInteractor @Inject constructor(private val retrogradeDb: RetrogradeDatabase) {
    private var host: BusyActivity? = null
    private var saveState = false
    private var callback: (() -> Unit)? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun set(activity: BusyActivity, saveState: Boolean) {
        host = activity
        this.saveState = saveState
    }

    /** Called instead of playing when the user is not premium (the screens open the paywall). */
    fun setCallback(callback: () -> Unit) {
        this.callback = callback
    }

    /** Starts the game screen for result (request code 1001) and marks the game played. */
    fun onGamePlay(game: Game) {
        val host = host ?: return
        if (!Fox.premium.isSubscribed()) {
            callback?.invoke()
            return
        }
        val activity = host.activity()
        if (host.isBusy()) {
            Toast.makeText(activity, R.string.game_library_busy, Toast.LENGTH_SHORT).show()
            return
        }
        activity.startActivityForResult(GameActivity.newIntent(activity, game, saveState), REQUEST_PLAY_GAME)
        updateStored(game) { it.copy(lastPlayedAt = System.currentTimeMillis()) }
    }

    fun onFavoriteToggle(game: Game, isFavorite: Boolean) {
        updateStored(game) { it.copy(isFavorite = isFavorite) }
    }

    /** Changes the stored row rather than the given copy, which may be older. */
    private fun updateStored(game: Game, change: (Game) -> Game) {
        scope.launch {
            val dao = retrogradeDb.gameDao()
            dao.selectByFileUri(game.fileUri)?.let { dao.update(change(it)) }
        }
    }

    companion object {
        const val REQUEST_PLAY_GAME = 1001
    }
}
