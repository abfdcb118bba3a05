/*
 * Builds a game's subtitle: the system's short title, found from the game's system id and read
 * from the context's resources, then the developer when present.
 */
package com.pelreno.lemuroid.app.utils.games

import android.content.Context
import com.pelreno.lemuroid.lib.library.GameSystem
import com.pelreno.lemuroid.lib.library.db.entity.Game

class GameUtils {
    companion object {
        fun getGameSubtitle(
            context: Context,
            game: Game,
        ): String {
            val stringBuilder = StringBuilder()
            // The space is always added, so title T with developer D gives "T - D", and no
            // developer gives "T ".
            stringBuilder.append(getSystemNameForGame(context, game)).append(" ")
            if (!game.developer.isNullOrBlank()) {
                stringBuilder.append("- ").append(game.developer)
            }
            return stringBuilder.toString()
        }

        private fun getSystemNameForGame(
            context: Context,
            game: Game,
        ): String {
            val gameSystem = GameSystem.findById(game.systemId)
            return context.getString(gameSystem.shortTitleResId)
        }
    }
}
