/*
 * Collects crash, exit, main-thread-stall and network-change diagnostics for the app and decides
 * whether the next launch must enter recovery instead of running the catalog normally. initialize
 * must run first: it opens the on-disk store, chains a crash handler, derives the recovery flag
 * from the shared preferences "diagnostics_state", and then captures recent process exits on the
 * single background executor, which also runs the stall monitor. normalStartup and cleanExit
 * maintain the "launch_pending" marker that lets the next launch detect an early death. send and
 * export share a mutex and both build their report through snapshot, which keeps one pending
 * report file on disk until an upload is acknowledged.
 */
package com.crystal.player.diagnostics

import android.app.ActivityManager
import android.app.Application
import android.app.ApplicationExitInfo
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.StatFs
import android.os.SystemClock
import com.crystal.player.data.sync.VodSyncManager
import com.crystal.player.diagnostics.DiagnosticEvent.MAIN_STALL
import com.crystal.player.diagnostics.DiagnosticEvent.NETWORK_CHANGE
import com.crystal.player.diagnostics.DiagnosticEvent.NORMAL_START
import com.crystal.player.diagnostics.DiagnosticEvent.RECOVERY
import com.crystal.player.diagnostics.DiagnosticEvent.START
import com.crystal.player.diagnostics.DiagnosticMetric.ELAPSED_MS
import com.crystal.player.diagnostics.DiagnosticMetric.ETHERNET
import com.crystal.player.diagnostics.DiagnosticMetric.HEAP_MAX
import com.crystal.player.diagnostics.DiagnosticMetric.HEAP_USED
import com.crystal.player.diagnostics.DiagnosticMetric.VALIDATED
import com.crystal.player.diagnostics.DiagnosticMetric.VPN
import com.crystal.player.diagnostics.DiagnosticMetric.WIFI
import com.crystal.player.util.downloadBytes
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.nio.charset.StandardCharsets
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.system.exitProcess
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

object Diagnostics {
    /**
     * One daemon thread runs every background task here: exit capture, stall checks and the
     * delayed marker reset. Because there is one thread, these tasks never run concurrently, and
     * the thread does not keep the process alive.
     */
    private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor {
        Thread(it, "crystal-diagnostics").apply { isDaemon = true }
    }
    private lateinit var context: Application
    /**
     * Stays null until initialize succeeds; record and snapshot depend on this, since record
     * silently does nothing while it is null.
     */
    private var store: DiagnosticStore? = null
    /**
     * The newest exit timestamp found by captureExits; normalStartup saves it as
     * "acknowledged_exit".
     */
    private var lastExitAt = 0L
    private val _ready = MutableStateFlow(false)
    val ready = _ready.asStateFlow()
    private val _recoveryRequired = MutableStateFlow(false)
    val recoveryRequired = _recoveryRequired.asStateFlow()
    /**
     * Completed exactly once, after exit capture or after a failed initialize, so that
     * mayRunCatalog cannot wait forever.
     */
    private val initialized = CompletableDeferred<Unit>()
    private val normalStarted = AtomicBoolean()
    /**
     * Filled on the executor and read by snapshot from an IO thread, so every access synchronizes
     * on the array.
     */
    private val exits = JSONArray()
    /**
     * Serializes send and export so that two snapshots never rewrite the pending files at the same
     * time.
     */
    private val reporting = Mutex()

    fun initialize(appContext: Application) {
        // Repeated calls return here once a store exists.
        if (store != null) return
        context = appContext
        runCatching {
            store = DiagnosticStore(
                File(context.noBackupFilesDir, "diagnostics"),
            )
            store?.expire()

            // The previous handler is captured before installing the new one so that crashes still
            // reach it after the crash is written to disk.
            val previous = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler { thread, error ->
                runCatching { store?.crash(error) }
                // The process is killed directly only when no earlier handler exists.
                previous?.uncaughtException(thread, error) ?: run {
                    Process.killProcess(Process.myPid())
                    exitProcess(10)
                }
            }

            // A crash file newer than the last acknowledged crash timestamp means the previous run
            // crashed unacknowledged. A missing file yields 0 and never triggers this.
            _recoveryRequired.value =
                (store?.crashFile?.lastModified() ?: 0) >
                    context.getSharedPreferences("diagnostics_state", Application.MODE_PRIVATE)
                        .getLong("acknowledged_crash", 0)

            val preferences =
                context.getSharedPreferences("diagnostics_state", Application.MODE_PRIVATE)
            // launch_pending is still true when the last normal start neither reached its
            // 60-second reset nor called cleanExit, for example if the process died 10 s after
            // startup.
            if (preferences.getBoolean("launch_pending", false)) _recoveryRequired.value = true
            record(START)

            executor.execute {
                try {
                    captureExits()
                } catch (_: Exception) {
                } finally {
                    _ready.value = true
                    initialized.complete(Unit)
                }
            }
            monitorMainThread()
            monitorNetwork()
        }.onFailure {
            _ready.value = true
            initialized.complete(Unit)
        }
    }

    suspend fun mayRunCatalog(): Boolean {
        // Waits for the background exit capture, because that capture can still set the recovery
        // flag.
        initialized.await()
        return !_recoveryRequired.value
    }

    fun normalStartup() {
        // Only the first call has any effect, even when several callers race.
        if (!normalStarted.compareAndSet(false, true)) return
        _recoveryRequired.value = false
        val preferences =
            context.getSharedPreferences("diagnostics_state", Application.MODE_PRIVATE)
        // Saving the current exit and crash timestamps as acknowledged keeps the same events from
        // forcing recovery again on the next launch.
        preferences.edit()
            .putBoolean("launch_pending", true)
            .putLong("acknowledged_exit", lastExitAt)
            .putLong("acknowledged_crash", store?.crashFile?.lastModified() ?: 0)
            .apply()
        record(NORMAL_START)
        // If the app survives 60 s, the launch counts as successful and the pending marker is
        // cleared.
        executor.schedule(
            {
                preferences.edit()
                    .putBoolean("launch_pending", false)
                    .apply()
            },
            60,
            TimeUnit.SECONDS,
        )
        // Falls back to "24" both when the key is absent and when the stored value is null.
        val refresh = context
            .getSharedPreferences("user_settings", Application.MODE_PRIVATE)
            .getString("vodRefreshInterval", "24") ?: "24"
        VodSyncManager.schedulePeriodicSync(context, refresh)
    }

    /**
     * Clearing the marker on a deliberate exit keeps the next launch from being treated as a
     * failed start.
     */
    fun cleanExit() {
        context
            .getSharedPreferences("diagnostics_state", Application.MODE_PRIVATE)
            .edit()
            .putBoolean("launch_pending", false)
            .apply()
    }

    fun record(
        event: DiagnosticEvent,
        action: DiagnosticAction? = null,
        stage: DiagnosticStage? = null,
        metrics: Map<DiagnosticMetric, Long> = emptyMap(),
        frames: List<String> = emptyList(),
    ) {
        store?.record(event, action, stage, metrics, frames)
    }

    fun memory(): Map<DiagnosticMetric, Long> {
        val runtime = Runtime.getRuntime()
        return mapOf(
            HEAP_USED to runtime.totalMemory() - runtime.freeMemory(),
            HEAP_MAX to runtime.maxMemory(),
        )
    }

    private fun captureExits() {
        // Historical exit reasons need API level 30 or higher; older devices report no exits.
        if (Build.VERSION.SDK_INT < 30) return
        val manager = context.getSystemService(ActivityManager::class.java)
        val acknowledged = context
            .getSharedPreferences("diagnostics_state", Application.MODE_PRIVATE)
            .getLong("acknowledged_exit", 0)
        // Asks for up to five recent exits of this package. Entries from other process names are
        // skipped.
        manager.getHistoricalProcessExitReasons(context.packageName, 0, 5).forEach { exit ->
            if (exit.processName != context.packageName) return@forEach
            // Skips exits older than 30 days, which is 2,592,000,000 ms.
            if (System.currentTimeMillis() - exit.timestamp > 30L * 24 * 60 * 60 * 1000) {
                return@forEach
            }
            lastExitAt = maxOf(lastExitAt, exit.timestamp)
            val severe = exit.reason in setOf(
                ApplicationExitInfo.REASON_CRASH,
                ApplicationExitInfo.REASON_CRASH_NATIVE,
                ApplicationExitInfo.REASON_ANR,
                ApplicationExitInfo.REASON_LOW_MEMORY,
                ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE,
            )
            // Only severe exits newer than the acknowledged timestamp force recovery; for example,
            // an ANR already acknowledged by normalStartup is still reported but does not force
            // recovery.
            if (exit.timestamp > acknowledged && severe) {
                _recoveryRequired.value = true
            }
            val value = JSONObject()
                .put("at", exit.timestamp)
                .put("reason", exit.reason)
                .put("status", exit.status)
                .put("importance", exit.importance)
                .put("pss", exit.pss)
                .put("rss", exit.rss)
            runCatching {
                exit.traceInputStream.use { input ->
                    if (input == null) {
                        value.put("traceAvailable", false)
                        return@use
                    }
                    value.put("traceAvailable", true)
                    // Traces are only parsed for ANRs; for other reasons the entry only records
                    // whether a trace exists.
                    if (exit.reason != ApplicationExitInfo.REASON_ANR) return@use
                    val text = String(readTracePrefix(input), StandardCharsets.UTF_8)
                    // Matches stack lines such as "at pkg.Cls.run(File.kt:42)". The class and
                    // method are passed through DiagnosticPrivacy.token and the line number is
                    // kept, giving "<token>#<token>:42". At most 80 frames are kept.
                    val pattern = Regex("""^\s*at ([A-Za-z0-9_.$]+)\.([A-Za-z0-9_${'$'}<>]+)\([^:()]+:(-?[0-9]+)\).*$""")
                    value.put(
                        "frames",
                        JSONArray(
                            text
                                .lineSequence()
                                .mapNotNull { line ->
                                    pattern.matchEntire(line)?.let {
                                        "${DiagnosticPrivacy.token(it.groupValues[1])}#" +
                                            "${DiagnosticPrivacy.token(it.groupValues[2])}:" +
                                            it.groupValues[3]
                                    }
                                }
                                .take(80)
                                .toList(),
                        ),
                    )
                }
            }.onFailure { value.put("traceAvailable", false) }
            synchronized(exits) { exits.put(value) }
        }
        // This also fires when the flag was set earlier from the crash file or the pending marker,
        // not only for exits found here.
        if (_recoveryRequired.value) record(RECOVERY)
    }

    private fun readTracePrefix(input: InputStream): ByteArray {
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(4096)
        while (output.size() < 128 * 1024) {
            // Each read is capped at the bytes remaining below 128 KiB. For example, with 129,000
            // bytes already buffered, at most 2,072 more are read, so the result never exceeds
            // 131,072 bytes.
            val read = input.read(buffer, 0, minOf(buffer.size, 128 * 1024 - output.size()))
            if (read < 0) break
            output.write(buffer, 0, read)
        }
        return output.toByteArray()
    }

    // Posts a probe to the main thread; if it has not run after 15 s, the main thread is stalled.
    private fun monitorMainThread() {
        val handler = Handler(Looper.getMainLooper())
        // Zero means no probe is outstanding; otherwise it holds the uptime at which the probe was
        // posted. The main thread resets it to zero when the probe runs.
        val posted = AtomicLong()
        // Only the executor thread touches this, so a plain local is enough; it limits stall
        // reports to one per 60 s.
        var lastCaptured = 0L

        executor.scheduleWithFixedDelay(
            {
                runCatching {
                    val now = SystemClock.uptimeMillis()
                    val started = posted.get()
                    // The compareAndSet ensures only one probe is outstanding at a time; the tick
                    // that posts a probe does no stall check.
                    if (started == 0L &&
                        posted.compareAndSet(0, now)
                    ) {
                        handler.post { posted.set(0) }
                        return@runCatching
                    }
                    // Example: a probe posted at uptime 100,000 and still pending at 120,000 gives
                    // 20,000 ms, which is over 15 s, so a stall is recorded with that elapsed time
                    // and the main thread's sanitized stack.
                    if (started != 0L && now - started > 15_000 && now - lastCaptured > 60_000) {
                        lastCaptured = now
                        record(
                            MAIN_STALL,
                            metrics = memory() + mapOf(ELAPSED_MS to now - started),
                            frames = DiagnosticPrivacy.stack(
                                Looper.getMainLooper().thread.stackTrace,
                            ),
                        )
                    }
                }
            },
            5,
            5,
            TimeUnit.SECONDS,
        )
    }

    private fun monitorNetwork() {
        // Registration failures are swallowed, so network events are then simply not recorded.
        runCatching {
            context.getSystemService(ConnectivityManager::class.java).registerDefaultNetworkCallback(
                object : ConnectivityManager.NetworkCallback() {
                    override fun onCapabilitiesChanged(
                        network: Network,
                        capabilities: NetworkCapabilities,
                    ) {
                        // Each transport and the validated state are stored as a 1/0 metric.
                        record(
                            NETWORK_CHANGE,
                            metrics = mapOf(
                                VPN to if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) 1L else 0L,
                                WIFI to if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) 1L else 0L,
                                ETHERNET to if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) 1L else 0L,
                                VALIDATED to if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) 1L else 0L,
                            ),
                        )
                    }

                    override fun onLost(network: Network) {
                        // Losing the default network is recorded as not validated, with no
                        // transport flags.
                        record(NETWORK_CHANGE, metrics = mapOf(VALIDATED to 0L))
                    }
                },
            )
        }
    }
    suspend fun send(): String = withContext(Dispatchers.IO) {
        reporting.withLock {
            // Throws IllegalStateException when no upload target is set.
            check(ENDPOINT.isNotEmpty()) { "Diagnostics upload is not configured" }
            val report = snapshot()
            val bytes = report.readBytes()
            // The id is read back from the serialized bytes because a reused pending report keeps
            // its original id.
            val identifier = JSONObject(String(bytes, StandardCharsets.UTF_8)).getString("reportId")
            val request = Request.Builder()
                .url(ENDPOINT)
                .post(bytes.toRequestBody("application/json".toMediaType()))
                .build()

            val response = uploadClient
                .downloadBytes(request, 4 * 1024)
                .toString(StandardCharsets.UTF_8)

            val body = JSONObject(response)
            // The server must echo the same reportId with "stored" true. Otherwise this throws,
            // and the pending file is kept, so a retry sends the same report and id.
            check(
                body.optString("reportId") == identifier &&
                    body.optBoolean("stored"),
            ) { "Report not acknowledged" }
            // Only an acknowledged upload removes the pending report, so the next snapshot builds
            // a fresh one.
            report.delete()
            identifier
        }
    }

    suspend fun export(): File = withContext(Dispatchers.IO) {
        reporting.withLock {
            val report = snapshot()
            val directory = File(context.cacheDir, "diagnostics")
            directory.mkdirs()
            // Clears earlier exports first so the cache folder holds only the latest copy. The
            // pending report stays in place for a later send.
            directory.listFiles()?.forEach { it.delete() }
            report.copyTo(File(directory, "crystal-diagnostics.json"), overwrite = true)
        }
    }

    private fun snapshot(): File {
        val store = checkNotNull(store) { "Diagnostics unavailable" }
        store.expire()
        // A pending report is reused unless a crash happened after it was written. In that case it
        // is saved as previous-pending.json and a new report is built so that the crash is
        // included.
        if (store.pendingFile.exists()) {
            if (store.crashFile.lastModified() > store.pendingFile.lastModified()) {
                store.pendingFile.copyTo(
                    File(store.pendingFile.parentFile, "previous-pending.json"),
                    overwrite = true,
                )
                store.pendingFile.delete()
            } else {
                return store.pendingFile
            }
        }
        val app = JSONObject()
            .put("version", "3.0.6")
            .put("code", 22)
            .put("model", DiagnosticPrivacy.device(Build.MODEL))
            .put("manufacturer", DiagnosticPrivacy.device(Build.MANUFACTURER))
            .put("android", DiagnosticPrivacy.device(Build.VERSION.RELEASE))
            .put("sdk", Build.VERSION.SDK_INT)
            .put("abi", DiagnosticPrivacy.device(Build.SUPPORTED_ABIS.firstOrNull().orEmpty()))
        val events = store.events()
        // Drops the oldest events until the serialized array is at most 480 KiB, but always keeps
        // at least one event.
        while (events.toString().toByteArray(StandardCharsets.UTF_8).size > 480 * 1024 &&
            events.length() > 1
        ) {
            events.remove(0)
        }
        val memory = ActivityManager.MemoryInfo()
        context.getSystemService(ActivityManager::class.java).getMemoryInfo(memory)
        val state = JSONObject(
            mapOf(
                "environment" to JSONObject()
                    .put("heapMax", Runtime.getRuntime().maxMemory())
                    .put(
                        "heapUsed",
                        Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory(),
                    )
                    .put("availableMemory", memory.availMem)
                    .put("lowMemory", memory.lowMemory)
                    .put(
                        "storageAvailable",
                        StatFs(context.noBackupFilesDir.path).availableBytes,
                    ),
                "schema" to 1,
                "reportId" to "CR-" + UUID.randomUUID().toString()
                    .replace("-", "").take(16),
                "createdAt" to System.currentTimeMillis(),
                "app" to app,
                "events" to events,
                "exits" to synchronized(exits) { JSONArray(exits.toString()) },
            ),
        )
        // Writing to a temporary file and then renaming means pendingFile is only replaced once
        // the write has fully completed.
        val temporary = File(store.pendingFile.parentFile, "pending.tmp")
        temporary.writeText(state.toString())
        // Throws when the report exceeds MAX_REPORT_BYTES (786,432 bytes) or when the rename
        // fails.
        check(temporary.length() <= MAX_REPORT_BYTES && temporary.renameTo(store.pendingFile))
        return store.pendingFile
    }

    /**
     * send refuses to run when this is empty.
     */
    val ENDPOINT = "https://reports.example/v1/reports"
    const val MAX_REPORT_BYTES = 768L * 1024
    /**
     * Built on the first send. Redirects are not followed, so only a direct response is checked.
     * Connect, read and whole-call limits are 10, 20 and 30 seconds.
     */
    private val uploadClient by lazy {
        OkHttpClient.Builder()
            .followRedirects(false)
            .followSslRedirects(false)
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .callTimeout(30, TimeUnit.SECONDS)
            .build()
    }
}
