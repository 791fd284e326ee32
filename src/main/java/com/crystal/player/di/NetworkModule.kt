/*
 * Builds the shared networking stack: one Moshi instance, a general OkHttp client with a logging
 * interceptor and 60-second timeouts, and a separate update client that backs a Retrofit
 * UpdateApiService. Both clients resolve names through FallbackDns, Hilt keeps each provider's
 * result as a singleton, and the update client is selected by its "update" name.
 */
package com.crystal.player.di

import com.crystal.player.api.TolerantListJsonAdapterFactory
import com.crystal.player.data.remote.UpdateApiService
import com.crystal.player.util.FallbackDns
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Named
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {
    
    @Provides
    @Singleton
    fun provideHttpLoggingInterceptor(): HttpLoggingInterceptor {
        return HttpLoggingInterceptor().apply {
            // The interceptor is wired into the main client, but at level NONE it writes nothing,
            // so raising this level is the single switch for HTTP logging.
            level = HttpLoggingInterceptor.Level.NONE
        }
    }
    
    @Provides
    @Singleton
    fun provideMoshi(): Moshi {
        // Moshi consults factories in the order they were added, so the tolerant list factory gets
        // first say on list types and the reflective Kotlin factory handles the rest.
        return Moshi.Builder()
            .add(TolerantListJsonAdapterFactory())
            .add(KotlinJsonAdapterFactory())
            .build()
    }
    
    @Provides
    @Singleton
    fun provideOkHttpClient(
        loggingInterceptor: HttpLoggingInterceptor
    ): OkHttpClient {
        return OkHttpClient.Builder()
            .dns(FallbackDns)
            .addInterceptor(loggingInterceptor)
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    // Separate OkHttp client for the update service. Redirects are not followed
    // automatically, so the raw redirect responses stay visible to the caller.
    // No logging interceptor is attached.
    @Provides
    @Named("update")
    @Singleton
    fun provideUpdateOkHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            // Same custom DNS as the main OkHttp client.
            .dns(FallbackDns)
            .followRedirects(false)
            .followSslRedirects(false)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    @Provides
    @Singleton
    fun provideUpdateApiService(
        @Named("update") client: OkHttpClient,
        moshi: Moshi
    ): UpdateApiService {
        return Retrofit.Builder()
            .baseUrl("https://updates.example/")
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(UpdateApiService::class.java)
    }
}
