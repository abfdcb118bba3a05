package com.pelreno.lemuroid.app.shared.game

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.core.content.IntentCompat
import com.pelreno.lemuroid.R
import com.pelreno.lemuroid.lib.library.db.entity.Game
import com.pelreno.lemuroid.lib.savesync.SaveSyncManager
import java.io.File

/**
 * Stand-in for the game screen: the emulator core and renderer can't be had here, so it shows which
 * game file is running. Closing it (Close or back) writes the game's save, as the real screen does,
 * and finishes with RESULT_OK and the game in the result.
 */
class GameActivity : ComponentActivity() {
    private lateinit var game: Game

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game)
        game = IntentCompat.getSerializableExtra(intent, EXTRA_GAME, Game::class.java)!!
        val fromSave = intent.getBooleanExtra(EXTRA_LOAD_SAVE, false) && saveFile().exists()
        findViewById<TextView>(R.id.tvGameTitle).text = game.title
        findViewById<TextView>(R.id.tvGameFile).text =
            getString(if (fromSave) R.string.game_running_from_save else R.string.game_running, game.fileName)
        findViewById<View>(R.id.btnCloseGame).setOnClickListener { closeGame() }
        onBackPressedDispatcher.addCallback(this) { closeGame() }
    }

    private fun saveFile() = File(SaveSyncManager.savesDir(this), "${game.fileName}.sav")

    private fun closeGame() {
        saveFile().apply { parentFile?.mkdirs() }.writeText("${game.fileUri}\n${System.currentTimeMillis()}\n")
        setResult(RESULT_OK, Intent().putExtra(EXTRA_GAME, game))
        finish()
    }

    companion object {
        const val EXTRA_GAME = "extra_game"
        private const val EXTRA_LOAD_SAVE = "extra_load_save"

        fun newIntent(context: Context, game: Game, loadSave: Boolean): Intent =
            Intent(context, GameActivity::class.java)
                .putExtra(EXTRA_GAME, game)
                .putExtra(EXTRA_LOAD_SAVE, loadSave)
    }
}
