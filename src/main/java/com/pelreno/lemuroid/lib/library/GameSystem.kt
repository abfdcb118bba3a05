/*
 * Lists the retro systems the library knows and finds them either by id or by a file's extension.
 * The fixed list in the companion backs all three lookups. findByExtension lowercases its argument
 * before matching, so "SFC" and "sfc" both give the snes entry, while an unknown extension gives
 * null.
 */
package com.pelreno.lemuroid.lib.library

import androidx.annotation.StringRes
import com.pelreno.lemuroid.R

/** A retro system the library knows; a file belongs to it by its extension. */
class GameSystem(
    val id: String,
    @StringRes val titleResId: Int,
    @StringRes val shortTitleResId: Int,
    val uniqueExtensions: List<String>,
) {
    companion object {
        /**
         * Fifteen systems, and no extension appears under two of them, so each extension maps to
         * at most one system whatever the order.
         */
        private val SYSTEMS = listOf(
            GameSystem("nes", R.string.game_system_title_nes, R.string.game_system_abbr_nes, listOf("nes")),
            GameSystem("snes", R.string.game_system_title_snes, R.string.game_system_abbr_snes, listOf("smc", "sfc")),
            GameSystem("gb", R.string.game_system_title_gb, R.string.game_system_abbr_gb, listOf("gb")),
            GameSystem("gbc", R.string.game_system_title_gbc, R.string.game_system_abbr_gbc, listOf("gbc")),
            GameSystem("gba", R.string.game_system_title_gba, R.string.game_system_abbr_gba, listOf("gba")),
            GameSystem("n64", R.string.game_system_title_n64, R.string.game_system_abbr_n64, listOf("n64", "z64")),
            GameSystem("nds", R.string.game_system_title_nds, R.string.game_system_abbr_nds, listOf("nds")),
            GameSystem("md", R.string.game_system_title_md, R.string.game_system_abbr_md, listOf("gen", "md", "smd")),
            GameSystem("sms", R.string.game_system_title_sms, R.string.game_system_abbr_sms, listOf("sms")),
            GameSystem("gg", R.string.game_system_title_gg, R.string.game_system_abbr_gg, listOf("gg")),
            GameSystem("pce", R.string.game_system_title_pce, R.string.game_system_abbr_pce, listOf("pce")),
            GameSystem("a26", R.string.game_system_title_a26, R.string.game_system_abbr_a26, listOf("a26")),
            GameSystem("lynx", R.string.game_system_title_lynx, R.string.game_system_abbr_lynx, listOf("lnx")),
            GameSystem("ngp", R.string.game_system_title_ngp, R.string.game_system_abbr_ngp, listOf("ngp", "ngc")),
            GameSystem("ws", R.string.game_system_title_ws, R.string.game_system_abbr_ws, listOf("ws", "wsc")),
        )

        /**
         * Throws NoSuchElementException when no system has this id, so callers must pass an id
         * that appears in this list.
         */
        fun findById(id: String): GameSystem = SYSTEMS.first { it.id == id }

        /**
         * The argument is the extension without its dot: "Z64" becomes "z64" and gives n64, while
         * ".z64" matches nothing and gives null.
         */
        fun findByExtension(extension: String): GameSystem? =
            SYSTEMS.firstOrNull { extension.lowercase() in it.uniqueExtensions }

        fun all(): List<GameSystem> = SYSTEMS
    }
}
