/*
 * Starts diagnostics before anything else, runs a one-time upgrade reset and clears old debug
 * dumps at launch, and supplies Coil's shared image loader. Each image request is tagged with the
 * current account snapshot by an application interceptor. A network interceptor then reads that
 * tag to apply origin headers. Every call is made on a client that MetadataNetworkRouter picks for
 * the active network at that moment.
 */
package com.crystal.player

import android.app.Application
import android.content.Context
import androidx.work.Configuration
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.Uri
import coil3.disk.DiskCache
import coil3.memory.MemoryCache
import coil3.network.okhttp.OkHttpNetworkFetcherFactory
import coil3.request.CachePolicy
import com.crystal.player.api.AuthManager
import com.crystal.player.api.MetadataNetworkRouter
import com.crystal.player.api.OriginHeaderInterceptor
import com.crystal.player.api.OriginPolicy
import com.crystal.player.api.XtreamSession
import com.crystal.player.data.LegacyUpgradeReset
import com.crystal.player.diagnostics.Diagnostics
import com.crystal.player.util.FallbackDns
import dagger.hilt.android.HiltAndroidApp
import java.io.File
import java.util.concurrent.Executors
import javax.inject.Inject
import okhttp3.Call
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.Path.Companion.toPath

@HiltAndroidApp(Application::class)
class MainApplication : Hilt_MainApplication(), SingletonImageLoader.Factory, Configuration.Provider {
 @Inject lateinit var authManager: AuthManager
 @Inject lateinit var metadataRouter: MetadataNetworkRouter

 override fun attachBaseContext(base: Context) {
  super.attachBaseContext(base)
  // This runs in attachBaseContext, before onCreate and before Hilt injects fields, so it cannot
  // use authManager or metadataRouter.
  Diagnostics.initialize(this)
 }

 override fun onCreate() {
  super.onCreate()
  LegacyUpgradeReset.run(this)
  // Delete leftover debug dumps off the main thread.
  Executors.newSingleThreadExecutor().apply {
   execute {
    File(filesDir, "debug-dumps").deleteRecursively()
   }
   shutdown()
  }
 }

 // WorkManager starts on first use with the default configuration (library manifests, whose
 // start-up provider would otherwise start it, are not merged into this app's manifest).
 override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

 override fun newImageLoader(context: Context): ImageLoader =
  ImageLoader.Builder(context)
   .components {
    // Application interceptors run before network interceptors. So the XtreamSession tag set in
    // the first interceptor is present when the second calls requireNotNull. Headers therefore
    // come from the snapshot taken for that exact request.
    add(
     OkHttpNetworkFetcherFactory(callFactory = {
      val base = OkHttpClient.Builder()
       .dns(FallbackDns)
       .addInterceptor(Interceptor { chain ->
         chain.proceed(chain.request().newBuilder()
          .tag(XtreamSession::class.java, authManager.snapshot())
          .build())
        })
       .addNetworkInterceptor(Interceptor { chain ->
        val session = requireNotNull(chain.request().tag(XtreamSession::class.java))
        OriginHeaderInterceptor(
         session.serverUrl,
         OriginPolicy.xtreamHeaders(session)
        ).intercept(chain)
       })
       .build()
      object : Call.Factory {
       // The router is asked on every call rather than once. If the active network changes, the
       // next image request gets a client for the new network, and clients for the old network are
       // evicted.
       override fun newCall(request: Request): Call =
        metadataRouter.clientFor(base, bypassVpn = false).newCall(request)
      }
     }),
     Uri::class
    )
   }
   .diskCache { buildDiskCache(context) }
   .memoryCache { buildMemoryCache() }
   .memoryCachePolicy(CachePolicy.ENABLED)
   .diskCachePolicy(CachePolicy.ENABLED)
   .build()

 private fun buildDiskCache(context: Context): DiskCache =
  DiskCache.Builder()
   .directory(context.cacheDir.resolve("image_cache").absolutePath.toPath())
   .maxSizePercent(0.02)
   .build()

 private fun buildMemoryCache(): MemoryCache {
  val maxHeapBytes = Runtime.getRuntime().maxMemory()
  // One twenty-fourth of the maximum heap, kept between 4 MiB and 16 MiB. For example, a 256 MiB
  // heap gives about 10.7 MiB. A 64 MiB heap gives 2.7 MiB, which is raised to 4 MiB. A 512 MiB
  // heap gives 21.3 MiB, which is capped at 16 MiB.
  val size = (maxHeapBytes / 24L).coerceIn(4L * 1024L * 1024L, 16L * 1024L * 1024L)
  return MemoryCache.Builder().maxSizeBytes(size).build()
 }
}
