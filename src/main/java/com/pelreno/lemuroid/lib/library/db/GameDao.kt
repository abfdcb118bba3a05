/*
 * Room queries over the games table. The Flow queries emit again whenever the table changes, and
 * the PagingSource ones back paged lists. The suspend calls insert and update games and look one
 * up by fileUri.
 */
package com.pelreno.lemuroid.lib.library.db

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.pelreno.lemuroid.lib.library.db.entity.Game
import kotlinx.coroutines.flow.Flow

@Dao
interface GameDao {
    @Query("SELECT COUNT(*) FROM games")
    fun countGames(): Flow<Int>

    /**
     * Games never played (lastPlayedAt null) are left out; the rest come newest first, at most
     * limit rows.
     */
    @Query("SELECT * FROM games WHERE lastPlayedAt IS NOT NULL ORDER BY lastPlayedAt DESC LIMIT :limit")
    fun selectRecentGames(limit: Int): Flow<List<Game>>

    @Query("SELECT * FROM games ORDER BY id LIMIT :limit")
    fun selectDiscoverGames(limit: Int): Flow<List<Game>>

    @Query("SELECT * FROM games WHERE isFavorite = 1 ORDER BY title")
    fun selectFavorites(): PagingSource<Int, Game>

    /**
     * An empty systemIds list matches no rows.
     */
    @Query("SELECT * FROM games WHERE systemId IN (:systemIds) ORDER BY title")
    fun selectGamesBySystems(systemIds: List<String>): PagingSource<Int, Game>

    /**
     * The query is wrapped in %…%, so an empty query matches every title, and a % or _ typed by
     * the user acts as a wildcard.
     */
    @Query("SELECT * FROM games WHERE title LIKE '%' || :query || '%' ORDER BY title")
    fun searchGames(query: String): PagingSource<Int, Game>

    @Query("SELECT DISTINCT systemId FROM games ORDER BY systemId")
    fun selectSystemIds(): Flow<List<String>>

    /** A file already in the library (same fileUri) is left as it is. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(games: List<Game>)

    @Update
    suspend fun update(game: Game)

    /**
     * Returns null when no game has this fileUri.
     */
    @Query("SELECT * FROM games WHERE fileUri = :fileUri")
    suspend fun selectByFileUri(fileUri: String): Game?
}
