/*
 * Gives the Hilt singleton graph one shared Jellyfin SDK instance and one API client holder built
 * on it. The SDK instance carries the client name and version reported to servers, plus the
 * application context. The holder gets that instance together with the Jellyfin settings store, so
 * every injection point sees the same client state.
 */
package com.crystal.player.jellyfin

import android.content.Context

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

import org.jellyfin.sdk.Jellyfin
import org.jellyfin.sdk.JellyfinOptions
import org.jellyfin.sdk.model.ClientInfo

@Module
@InstallIn(SingletonComponent::class)
object JellyfinModule {

    @Provides
    @Singleton
    fun provideJellyfin(
        @ApplicationContext context: Context
    ): Jellyfin {
        return Jellyfin(
            JellyfinOptions.Builder().apply {
                clientInfo = ClientInfo(
                    name = "Crystal Xtream",
                    version = "3.0.6"
                )
                // The application context is used, so this app-wide singleton holds no reference
                // to an activity.
                this.context = context
            }.build()
        )
    }

    @Provides
    @Singleton
    fun provideJellyfinApiClientHolder(
        jellyfin: Jellyfin,
        settingsStore: JellyfinSettingsStore
    ): JellyfinApiClientHolder {
        // Scoped as a singleton, so the whole app shares one holder and its connection state.
        return JellyfinApiClientHolder(jellyfin, settingsStore)
    }
}
