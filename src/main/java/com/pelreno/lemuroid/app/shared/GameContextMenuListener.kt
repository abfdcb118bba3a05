package com.pelreno.lemuroid.app.shared

import android.view.ContextMenu
import android.view.View
import com.pelreno.lemuroid.R
import com.pelreno.lemuroid.lib.library.db.entity.Game

/** The long-press menu of a game: play it, or add it to / remove it from the favourites. */
class GameContextMenuListener(
    private val gameInteractor: GameInteractor,
    private val game: Game,
) : View.OnCreateContextMenuListener {
    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        menu.add(R.string.game_context_menu_play).setOnMenuItemClickListener {
            gameInteractor.onGamePlay(game)
            true
        }
        val favoriteTitle =
            if (game.isFavorite) R.string.game_context_menu_remove_from_favorites else R.string.game_context_menu_add_to_favorites
        menu.add(favoriteTitle).setOnMenuItemClickListener {
            gameInteractor.onFavoriteToggle(game, !game.isFavorite)
            true
        }
    }
}
