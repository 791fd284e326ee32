/*
 * Provides the app's single Room database, built once per application with every migration from
 * DatabaseMigrations, and hands out its DAOs; the DAO providers are unscoped, so each injection
 * asks that one database for its DAO.
 */
package com.crystal.player.di

import android.content.Context
import androidx.room.Room
import com.crystal.player.data.local.AppDatabase
import com.crystal.player.data.local.CacheDao
import com.crystal.player.data.local.DatabaseMigrations
import com.crystal.player.data.local.EpgDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {
    
    @Provides
    @Singleton
    fun provideDatabase(
        @ApplicationContext context: Context
    ): AppDatabase = Room.databaseBuilder(
        context,
        AppDatabase::class.java,
        "crystal_player.db"
    )
        .addMigrations(*DatabaseMigrations.all(context))
        .build()
    
    @Provides
    fun provideEpgDao(database: AppDatabase): EpgDao = database.epgDao()
    
    @Provides
    fun provideCacheDao(database: AppDatabase): CacheDao = database.cacheDao()
}
