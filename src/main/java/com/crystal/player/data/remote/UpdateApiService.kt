/*
 * The update service that NetworkModule builds on https://updates.example/: it describes the
 * newest release of the app.
 */
package com.crystal.player.data.remote

import retrofit2.http.GET

data class UpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
)

interface UpdateApiService {
    @GET("latest.json")
    suspend fun latest(): UpdateInfo
}
