/*
 * Declares the Room row for one game file, kept unique by its file URI, together with the DiffUtil
 * callback that lists of games use to match rows by id and redraw a row when any field differs.
 */
package com.pelreno.lemuroid.lib.library.db.entity

import androidx.recyclerview.widget.DiffUtil
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.io.Serializable

/** A game file of the library. Serializable so the game screen can hand it back in its result. */
@Entity(tableName = "games", indices = [Index(value = ["fileUri"], unique = true)])
data class Game(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val fileName: String,
    val fileUri: String,
    val title: String,
    val systemId: String,
    val developer: String?,
    val coverFrontUrl: String?,
    val lastIndexedAt: Long,
    val lastPlayedAt: Long? = null,
    val isFavorite: Boolean = false,
) : Serializable {
    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Game>() {
            // Rows match by the generated id, so an unsaved game (id 0) matches every other
            // unsaved one.
            override fun areItemsTheSame(oldItem: Game, newItem: Game): Boolean = oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: Game, newItem: Game): Boolean = oldItem == newItem
        }
    }
}
