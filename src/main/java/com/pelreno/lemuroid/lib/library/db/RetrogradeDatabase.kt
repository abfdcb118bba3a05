/*
 * Defines the Room database that holds the games table, and provides one shared instance of it
 * through Hilt, built on the application context, so every injection point gets the same database.
 */
package com.pelreno.lemuroid.lib.library.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.pelreno.lemuroid.lib.library.db.entity.Game
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * The schema is version 1 with no export, so any change to the Game entity needs a version bump
 * and a migration before Room will open an existing file.
 */
@Database(entities = [Game::class], version = 1, exportSchema = false)
abstract class RetrogradeDatabase : RoomDatabase() {
    abstract fun gameDao(): GameDao
}

@Module
@InstallIn(SingletonComponent::class)
object RetrogradeDatabaseModule {
    @Provides
    @Singleton
    fun retrogradeDatabase(@ApplicationContext context: Context): RetrogradeDatabase =
        Room.databaseBuilder(context, RetrogradeDatabase::class.java, "retrograde").build()
}
