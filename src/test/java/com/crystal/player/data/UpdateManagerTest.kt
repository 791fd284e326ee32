/*
 * Checks that UpdateManager leaves its state Idle when the service reports a release whose version
 * code equals the installed BuildConfig.VERSION_CODE, so an equal code is not treated as newer. It
 * runs under a bare Application, with an inline object implementing UpdateApiService in place of a
 * network call.
 */
package com.crystal.player.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.crystal.player.BuildConfig
import com.crystal.player.data.remote.UpdateApiService
import com.crystal.player.data.remote.UpdateInfo
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpdateManagerTest {
    @Test
    fun aReleaseThatIsNotNewerIsNotOffered() = runBlocking {
        val service = object : UpdateApiService {
            override suspend fun latest() = UpdateInfo(BuildConfig.VERSION_CODE, "3.0.6", "https://updates.example/packages/crystal-3.0.6.apk")
        }
        val updates = UpdateManager(ApplicationProvider.getApplicationContext(), service, OkHttpClient())
        updates.checkForUpdates()
        assertEquals(UpdateManager.UpdateState.Idle, updates.updateState.value)
    }
}
