package com.crystal.player.api

import android.content.Context
import android.util.Log
import com.crystal.player.BuildConfig
import com.crystal.player.diagnostics.DiagnosticAction
import com.crystal.player.diagnostics.DiagnosticEvent
import com.crystal.player.diagnostics.DiagnosticMetric
import com.crystal.player.diagnostics.DiagnosticNetworkListener
import com.crystal.player.diagnostics.DiagnosticRequestTag
import com.crystal.player.diagnostics.Diagnostics
import com.crystal.player.model.ApiResult
import com.crystal.player.model.Category
import com.crystal.player.model.Channel
import com.crystal.player.model.EpgProgram
import com.crystal.player.model.Movie
import com.crystal.player.model.Profile
import com.crystal.player.model.Series
import com.crystal.player.model.SeriesDetailPayload
import com.crystal.player.model.SeriesEpisodeRef
import com.crystal.player.model.SeriesSeason
import com.crystal.player.model.XtreamCatalogPage
import com.crystal.player.util.downloadSource
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.EOFException
import java.io.File
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketException
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.BufferedSource
import okio.buffer
import okio.sink
import okio.source
import org.json.JSONArray
import org.json.JSONObject

@Singleton
class XtreamApi @Inject constructor(
    client: OkHttpClient,
    private val auth: AuthManager,
    private val metadataRouter: MetadataNetworkRouter? = null,
    @param:ApplicationContext private val context: Context,
) {
    /**
     * Redirects are turned off and every call is capped at 45 seconds overall; the diagnostics
     * listener factory is attached here, so every client derived from this one reports network
     * events too.
     */
    private val client = client.newBuilder()
        .followRedirects(false)
        .followSslRedirects(false)
        .callTimeout(45, TimeUnit.SECONDS)
        .eventListenerFactory(DiagnosticNetworkListener.factory)
        .build()

    /**
     * Serialises cached and catalogue and guards arrays, details, snapshots and cacheSession; the
     * lock is held across the network request, so a slow catalogue download delays every other
     * cached lookup.
     */
    private val mutex = Mutex()
    /**
     * Separate lock for seriesDetails and seriesSession, so series detail lookups never queue
     * behind catalogue downloads held under mutex.
     */
    private val seriesMutex = Mutex()
    /**
     * Guards epgClock only.
     */
    private val clockMutex = Mutex()
    private val seriesDetails = LinkedHashMap<String, Cached>()
    /**
     * Built from this.client rather than the injected one, so it keeps the disabled redirects and
     * diagnostics listener but uses tighter connect, read and call limits for get_series_info.
     */
    private val seriesClient = this.client.newBuilder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .callTimeout(40, TimeUnit.SECONDS)
        .build()
    private var seriesSession: XtreamSession? = null
    private var epgClock: EpgClock? = null

    /**
     * Returns the provider's guide timezone for the session, cached for one hour after success and
     * one minute after a failure. Within the failure window a call either returns the last known
     * zone or throws without touching the network, e.g. a failure at t=0 makes calls at t=30 s
     * throw immediately, and the next request goes out after t=60 s. A successful answer with no
     * timezone caches null, which callers pass on as a null zone.
     */
    private suspend fun epgSourceZone(s: XtreamSession): ZoneId? = clockMutex.withLock {
        auth.ensureCurrent(s)
        val cached = epgClock?.takeIf { it.session == s }
        val now = System.nanoTime()
        // A cache entry from another session is ignored by the takeIf above, so switching accounts
        // always forces a fresh lookup.
        val ttl = if (cached?.failed == true) TimeUnit.MINUTES.toNanos(1) else TimeUnit.HOURS.toNanos(1)
        if (cached != null && now - cached.at < ttl) {
            if (cached.failed && cached.zone == null) {
                throw IOException("Provider programme timezone unavailable")
            }
            return@withLock cached.zone
        }
        val base = try {
            // A null action asks player_api.php for the account payload, the same call
            // authenticate uses; its server_info block carries the clock fields.
            request(s, null)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // The failure is recorded with the previous zone kept, so a transient error falls back
            // to the last good zone instead of losing it.
            epgClock = EpgClock(s, cached?.zone, now, failed = true)
            return@withLock cached?.zone ?: throw IOException("Provider programme timezone unavailable")
        }
        try {
            val info = base as? JSONObject
            auth.ensureCurrent(s)
            val server = info?.optJSONObject("server_info")
            val zone = XtreamEpgTime.validatedServerZone(
                server?.text("timezone"),
                server?.optLong("timestamp_now") ?: 0L,
                server?.text("time_now"),
            )
            // A timezone field that is present but fails validation is treated as an error; only
            // an absent field may yield a null zone. The throw lands in the catch below and is
            // cached as a failure.
            if (server?.text("timezone") != null && zone == null) {
                throw IOException("Invalid provider programme timezone")
            }
            epgClock = EpgClock(s, zone, now)
            zone
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            epgClock = EpgClock(s, cached?.zone, now, failed = true)
            cached?.zone ?: throw IOException("Provider programme timezone unavailable")
        }
    }
    /**
     * Bucket for list-style cached results, at most six entries.
     */
    private val arrays = LinkedHashMap<String, Cached>()
    /**
     * Bucket for per-item cached results such as guide tables, at most eight entries.
     */
    private val details = LinkedHashMap<String, Cached>()
    /**
     * Catalogue snapshots keyed by action; each value holds an XtreamCatalogSnapshot that must be
     * closed when it leaves the map.
     */
    private val snapshots = LinkedHashMap<String, Cached>()
    /**
     * Session the three buckets above belong to; cached and catalogue clear them when session()
     * returns a different one.
     */
    private var cacheSession: XtreamSession? = null

    /**
     * Created on first use, once per instance; any files already in the directory are deleted
     * before catalogue snapshots are written there.
     */
    private val catalogDirectory: File by lazy {
        File(context.cacheDir, "xtream-catalog-v1").also { directory ->
            if (!directory.isDirectory && !directory.mkdirs()) {
                throw IOException("Unable to prepare catalogue storage")
            }
            directory.listFiles()?.forEach { it.delete() }
        }
    }

    /**
     * The nanoTime stamp is taken at construction, so age checks measure from when the value was
     * stored.
     */
    private data class Cached(val value: Any, val at: Long = System.nanoTime())
    private data class EpgClock(
        val session: XtreamSession,
        val zone: ZoneId?,
        val at: Long,
        val failed: Boolean = false,
    )

    /**
     * Snapshots are closed before the map is emptied so their resources are released; the cast
     * relies on snapshots holding only XtreamCatalogSnapshot values.
     */
    private fun clearCatalogs() {
        arrays.clear()
        details.clear()
        snapshots.values.forEach { (it.value as XtreamCatalogSnapshot).close() }
        snapshots.clear()
    }

    /**
     * A session bound to the current call context wins; otherwise the auth manager's current
     * snapshot is used.
     */
    private fun session(): XtreamSession = XtreamSessionContext.current() ?: auth.snapshot()

    /**
     * Username and password travel as query parameters, and extra params are appended after the
     * optional action, e.g. action=get_live_streams&category_id=5.
     */
    private fun apiUrl(s: XtreamSession, action: String?, params: Map<String, String>): HttpUrl = OriginPolicy.serverBase(s.serverUrl)
        .newBuilder()
        .addPathSegment("player_api.php")
        .addQueryParameter("username", s.username)
        .addQueryParameter("password", s.password)
        .apply {
            if (action != null) addQueryParameter("action", action)
            params.forEach { (k, v) -> addQueryParameter(k, v) }
        }.build()

    /**
     * retryable is true for timeouts, dropped connections, HTTP 408 or 429 and 5xx statuses;
     * seriesRoot uses it to decide whether to try once more.
     */
    private class RequestFailure(val retryable: Boolean) :
        IOException("Xtream request failed. Check the server address, account and connection.")

    private suspend fun <T : Any> requestBody(
        s: XtreamSession,
        action: String?,
        params: Map<String, String> = emptyMap(),
        client: OkHttpClient = this.client,
        consume: suspend (BufferedSource) -> T,
    ): T {
        // VOD and series actions count as bulk; the router and the diagnostics tag both receive
        // the inverse flag, so account, live and guide calls are marked differently from library
        // calls.
        val diagnosticAction = diagnosticAction(action)
        return try {
            val bulk = action != null && action in VOD_ACTIONS
            val routed = metadataRouter?.clientFor(client, !bulk) ?: client
            val request = Request.Builder().url(apiUrl(s, action, params))
                .tag(DiagnosticRequestTag::class.java, DiagnosticRequestTag(diagnosticAction, !bulk))
                .header("User-Agent", "CrystalXtream/1.0")
                .header("Accept", "application/json")
                .build()
            // Responses are limited to 64 MiB.
            routed.downloadSource(request, 67_108_864L, consume)
        } catch (error: CancellationException) {
            throw error
        } catch (error: IOException) {
            // Any I/O failure, including one thrown inside consume, becomes a RequestFailure with
            // the fixed user-facing message; other exceptions, such as malformed JSON, become the
            // generic invalid-response error.
            throw requestFailure(error, action)
        } catch (error: Exception) {
            throw IOException("Invalid Xtream response. Check the server address.")
        }
    }

    /**
     * Decides retryability from the message and the cause chain. For example, "HTTP 503" matches
     * HTTP_ERROR and is retryable, while "HTTP 404" is not, unless a SocketException or timeout
     * appears among the causes.
     */
    private fun requestFailure(error: IOException, action: String?): RequestFailure {
        val detail = error.message.orEmpty()
        if (BuildConfig.DEBUG) {
            // In debug builds only the HTTP status text or the exception class name is logged,
            // never the full message.
            val code = detail.takeIf { Regex("HTTP [0-9]{3}").matches(it) } ?: error.javaClass.simpleName
            Log.w("XtreamApi", "Metadata ${action ?: "account"}: $code")
        }
        val statusRetryable = HTTP_ERROR.matches(detail)
        val transportRetryable = generateSequence<Throwable>(error) { it.cause }.any {
            it is InterruptedIOException || it is EOFException || it is SocketException
        }
        return RequestFailure(statusRetryable || transportRetryable)
    }

    /**
     * Runs on the IO dispatcher and returns whatever parseResponse yields for the body, so callers
     * cast the result to JSONObject or JSONArray themselves.
     */
    private suspend fun request(
        s: XtreamSession,
        action: String?,
        params: Map<String, String> = emptyMap(),
        client: OkHttpClient = this.client,
    ): Any = withContext(Dispatchers.IO) {
        requestBody(s, action, params, client) { parseResponse(it, action) }
    }

    /**
     * Gives consume a snapshot of a whole movie or series catalogue, reusing one downloaded within
     * five minutes for the same session. consume runs while mutex is held, so the snapshot cannot
     * be closed under it by another caller.
     */
    private suspend fun <T> catalogue(
        action: String,
        consume: suspend (XtreamCatalogSnapshot) -> T,
    ): T = withContext(Dispatchers.IO) {
        val queued = System.nanoTime()
        val diagnosticAction = diagnosticAction(action)
        Diagnostics.record(DiagnosticEvent.QUEUE_WAIT, diagnosticAction)
        mutex.withLock {
            Diagnostics.record(
                DiagnosticEvent.QUEUE_ENTER,
                diagnosticAction,
                metrics = mapOf(DiagnosticMetric.ELAPSED_MS to (System.nanoTime() - queued) / 1_000_000),
            )
            val current = session()
            auth.ensureCurrent(current)
            if (current != cacheSession) {
                clearCatalogs()
                cacheSession = current
            }

            // An entry older than five minutes is not reused; the block below removes and closes
            // it before downloading a fresh copy.
            val cached = snapshots[action]
                ?.takeIf { System.nanoTime() - it.at < TimeUnit.MINUTES.toNanos(5) }
                ?.value as? XtreamCatalogSnapshot
            val snapshot = cached ?: run {
                (snapshots.remove(action)?.value as? XtreamCatalogSnapshot)?.close()
                downloadCatalogue(current, action).also { downloaded ->
                    try {
                        // If the coroutine was cancelled or the session changed during the
                        // download, the new snapshot is closed rather than stored, so nothing is
                        // kept under the wrong account.
                        coroutineContext.ensureActive()
                        auth.ensureCurrent(current)
                        snapshots[action] = Cached(downloaded)
                    } catch (error: Throwable) {
                        downloaded.close()
                        throw error
                    }
                    Diagnostics.record(
                        DiagnosticEvent.PARSE_END,
                        diagnosticAction,
                        metrics = Diagnostics.memory() + (DiagnosticMetric.COUNT to downloaded.count.toLong()),
                    )
                }
            }

            try {
                consume(snapshot).also { auth.ensureCurrent(current) }
            } catch (error: IOException) {
                (snapshots.remove(action)?.value as? XtreamCatalogSnapshot)?.close()
                throw IOException("Unable to read Xtream catalogue. Retry library download.")
            }
        }
    }

    /**
     * Streams the response to a temporary file first and only then builds the snapshot from that
     * file, so a large body never has to be parsed from the network stream.
     */
    private suspend fun downloadCatalogue(s: XtreamSession, action: String): XtreamCatalogSnapshot {
        val temporary = File.createTempFile("xtream-catalog-", ".download", catalogDirectory)
        var snapshot: XtreamCatalogSnapshot? = null
        var succeeded = false
        try {
            requestBody(
                s = s,
                action = action,
                consume = { source -> temporary.sink().buffer().use { it.writeAll(source) } },
            )
            coroutineContext.ensureActive()
            auth.ensureCurrent(s)
            Diagnostics.record(DiagnosticEvent.PARSE_START, diagnosticAction(action), metrics = Diagnostics.memory())
            temporary.source().buffer().use { snapshot = XtreamCatalogSnapshot.create(it, catalogDirectory) }
            val created = checkNotNull(snapshot)
            succeeded = true
            return created
        } catch (error: CancellationException) {
            throw error
        } catch (failure: RequestFailure) {
            throw failure
        } catch (error: Exception) {
            throw IOException("Unable to prepare Xtream catalogue. Retry library download.")
        } finally {
            // The temporary source is closed before this block runs, so it can be removed here.
            if (!succeeded) snapshot?.close()
            temporary.delete()
        }
    }

    /**
     * Checks the login payload in order: object shape, presence of user_info, auth flag, Active
     * status, then expiry. It returns the profile together with the live output format to use.
     */
    suspend fun authenticate(s: XtreamSession): Pair<Profile, String> {
        val root = request(s, null) as? JSONObject ?: throw IOException("Invalid Xtream login response")
        val user = root.optJSONObject("user_info") ?: throw IOException("This is not an Xtream Codes server")
        // Only "1" or "true" counts as successful authentication.
        val auth = user.optString("auth")
        if (auth !in setOf("1", "true")) throw IllegalArgumentException("Incorrect Xtream username or password")
        if (!user.optString("status").equals("Active", ignoreCase = true)) throw IllegalArgumentException("Xtream account is not active")
        // A missing, non-numeric or zero exp_date means no expiry; otherwise it is epoch seconds
        // compared with the current time.
        val expirySeconds = user.optString("exp_date").toLongOrNull()?.takeIf { it > 0L }
        if (expirySeconds != null && expirySeconds <= Instant.now().epochSecond) {
            throw IllegalArgumentException("Xtream account has expired")
        }
        val formats = user.optJSONArray("allowed_output_formats")
            ?.let { array -> (0 until array.length()).map { array.optString(it) } }
            .orEmpty()
        // The session's format is kept when the server lists no formats or allows it. Otherwise
        // the first of ts or m3u8 is chosen, e.g. allowed ["m3u8","rtmp"] with liveFormat "ts"
        // gives "m3u8", and ["rtmp"] alone fails.
        val livePreference = if (formats.isEmpty() || s.liveFormat in formats) {
            s.liveFormat
        } else {
            formats.firstOrNull { it == "ts" || it == "m3u8" } ?: throw IOException("The account has no supported live output format")
        }
        // The expiry is shown as a date in the device's timezone, e.g. 2024-01-31.
        val expiry = expirySeconds?.let {
            DateTimeFormatter.ISO_LOCAL_DATE.withZone(ZoneId.systemDefault()).format(Instant.ofEpochSecond(it))
        }
        return Profile(
            name = user.text("username") ?: s.username,
            expire_billing_date = expiry,
            status = 1,
        ) to livePreference
    }

    /**
     * Returns a five-minute cached JSON result for an action and its parameters, checking the
     * session first just as catalogue does.
     */
    private suspend fun cached(action: String, params: Map<String, String> = emptyMap(), detail: Boolean = false): Any {
        val diagnosticAction = diagnosticAction(action)
        val queued = System.nanoTime()
        Diagnostics.record(DiagnosticEvent.QUEUE_WAIT, diagnosticAction)
        return mutex.withLock {
            Diagnostics.record(
                DiagnosticEvent.QUEUE_ENTER,
                diagnosticAction,
                metrics = mapOf(DiagnosticMetric.ELAPSED_MS to (System.nanoTime() - queued) / 1_000_000),
            )
            val current = session()
            auth.ensureCurrent(current)
            if (current != cacheSession) {
                clearCatalogs()
                cacheSession = current
            }
            // The key is the action followed by the sorted parameter map, e.g.
            // "get_live_streams{category_id=5}" or "get_live_streams{}"; invalidateLiveCatalog
            // depends on this brace form.
            val key = action + params.toSortedMap().toString()
            val bucket = if (detail) details else arrays
            // A stale entry is not removed here; the put below overwrites it, and LinkedHashMap
            // keeps that key in its original insertion position for eviction.
            bucket[key]?.takeIf { System.nanoTime() - it.at < TimeUnit.MINUTES.toNanos(5) }?.let { return@withLock it.value }
            request(current, action, params).also {
                // The session is checked again after the request returns and before anything is
                // stored.
                auth.ensureCurrent(current)
                bucket[key] = Cached(it)
                // Keeps at most eight detail entries or six arrays, dropping the oldest first.
                val limit = if (detail) 8 else 6
                while (bucket.size > limit) bucket.remove(bucket.keys.first())
            }
        }
    }

    /**
     * Drops all JSON buckets and closes all snapshots under the shared lock.
     */
    suspend fun invalidateCatalog() = mutex.withLock { clearCatalogs() }

    suspend fun invalidateLiveCatalog() {
        mutex.withLock {
            // Matches the key shape built in cached, so every live stream and live category entry
            // goes, whatever its parameters; details and snapshots stay.
            arrays.keys.removeAll { it.startsWith("get_live_streams{") || it.startsWith("get_live_categories{") }
        }
    }

    /**
     * A JSON array must contain only objects, and one bad row fails the whole list. An empty
     * object is read as an empty catalogue; any other shape is an error.
     */
    private fun rows(value: Any): List<JSONObject> = when (value) {
        is JSONArray -> (0 until value.length()).map { position ->
            value.optJSONObject(position) ?: throw IOException("Invalid Xtream catalogue row")
        }
        is JSONObject -> if (value.length() == 0) emptyList() else throw IOException("Expected an Xtream catalogue array")
        else -> throw IOException("Expected an Xtream catalogue array")
    }
    /**
     * Pages are 1-based and a page below 1 is read as 1. For example, page 3 skips 1000 rows and
     * maps the next 500. Only the rows on the page pass through mapper, and a page past the end is
     * empty.
     */
    private fun <T> mappedPage(
        items: List<JSONObject>,
        page: Int,
        mapper: (JSONObject) -> T,
    ): ApiResult<XtreamCatalogPage<T>> {
        val pageNumber = page.coerceAtLeast(1)
        val mapped = items
            .drop((pageNumber - 1) * PAGE_SIZE)
            .take(PAGE_SIZE)
            .map(mapper)
        return ApiResult(XtreamCatalogPage(mapped, totalItems = items.size, maxPageItems = PAGE_SIZE, currentPage = page))
    }

    private fun <T> page(items: List<T>, page: Int): ApiResult<XtreamCatalogPage<T>> {
        val pageNumber = page.coerceAtLeast(1)
        return ApiResult(
            XtreamCatalogPage(
                items = items.drop((pageNumber - 1) * PAGE_SIZE).take(PAGE_SIZE),
                totalItems = items.size,
                maxPageItems = PAGE_SIZE,
                currentPage = page,
            ),
        )
    }

    private fun command(kind: String, id: String, extension: String): String {
        val safeExtension = extension.takeIf { it.matches(Regex("[A-Za-z0-9]{1,8}")) } ?: "mp4"
        return "xtream://$kind/$id.$safeExtension"
    }

    /**
     * Only all-digit IDs pass, so a row with a missing or non-numeric ID throws and fails the
     * mapping it is part of.
     */
    private fun JSONObject.id(key: String): String = text(key)?.takeIf { it.matches(Regex("[0-9]+")) }
        ?: throw IOException("Invalid Xtream media ID")

    /**
     * The playback reference uses the current session's live format, so channels mapped after a
     * format change carry the new extension.
     */
    private fun JSONObject.channel(): Channel {
        val streamId = id("stream_id")
        val s = session()
        return Channel(id = streamId, name = text("name") ?: "Channel", streamUrl = command("live", streamId, s.liveFormat), logo = text("stream_icon"), tvGenreId = null, categoryId = text("category_id"), xmltvId = text("epg_channel_id"), enableTvArchive = optString("tv_archive").toIntOrNull(), number = optString("num").toIntOrNull())
    }

    /**
     * Returns every live channel in one page with no total; the list is cached under
     * get_live_streams{}.
     */
    suspend fun getChannels(): ApiResult<XtreamCatalogPage<Channel>> =
        ApiResult(XtreamCatalogPage(rows(cached("get_live_streams")).map { it.channel() }, totalItems = null))

    suspend fun getChannelsByGenre(
        genre: String = "*",
        page: Int = 1,
    ): ApiResult<XtreamCatalogPage<Channel>> {
        // "*" and "all" both mean no category filter; other values become category_id and get
        // their own cache entry.
        val params = if (genre != "*" && genre != "all") mapOf("category_id" to genre) else emptyMap()
        return mappedPage(rows(cached("get_live_streams", params)), page) { it.channel() }
    }

    internal fun JSONObject.movie(): Movie {
        val id = id("stream_id")
        return Movie(
            id = id,
            title = text("name") ?: "Movie",
            screenshotUri = text("stream_icon"),
            categoryId = text("category_id"),
            description = text("plot"),
            year = text("year"),
            ratingImdb = text("rating"),
            director = text("director"),
            actors = text("cast"),
            genresStr = text("genre"),
            added = text("added"),
            streamUrl = command("movie", id, text("container_extension") ?: "mp4"),
        )
    }

    /**
     * The year comes from the first four characters of releaseDate, and added is taken from
     * last_modified.
     */
    internal fun JSONObject.series(): Series {
        val id = id("series_id")
        return Series(
            id = id,
            title = text("name") ?: "Series",
            screenshotUri = text("cover"),
            categoryId = text("category_id"),
            plot = text("plot"),
            year = text("releaseDate")?.take(4),
            ratingImdb = text("rating"),
            director = text("director"),
            actors = text("cast"),
            genresStr = text("genre"),
            added = text("last_modified"),
        )
    }

    /**
     * Paging and filtering are delegated to the snapshot, whose rows are mapped through movie().
     */
    suspend fun getMovies(category: String = "*", page: Int = 1, sortby: String = "added"): ApiResult<XtreamCatalogPage<Movie>> = catalogue("get_vod_streams") { snapshot ->
        snapshot.moviePage(page, category, this)
    }

    suspend fun getSeries(category: String = "*", page: Int = 1, sortby: String = "added"): ApiResult<XtreamCatalogPage<Series>> = catalogue("get_series") { snapshot ->
        snapshot.seriesPage(page, category, this)
    }

    /**
     * Search always returns only the first page of matches.
     */
    suspend fun searchMovies(search: String): ApiResult<XtreamCatalogPage<Movie>> = catalogue("get_vod_streams") { snapshot ->
        snapshot.searchMovies(search, this)
    }

    suspend fun searchSeries(search: String): ApiResult<XtreamCatalogPage<Series>> = catalogue("get_series") { snapshot ->
        snapshot.searchSeries(search, this)
    }

    /**
     * A row without category_id fails the whole list, while a missing name becomes "Other".
     */
    private suspend fun categories(action: String): ApiResult<List<Category>> = ApiResult(
        rows(cached(action)).map { Category(id = it.text("category_id") ?: throw IOException("Missing category ID"), title = it.text("category_name") ?: "Other") },
    )

    suspend fun getLiveCategories() = categories("get_live_categories")
    suspend fun getVodCategories() = categories("get_vod_categories")
    suspend fun getSeriesCategories() = categories("get_series_categories")

    /** Fetches a series payload, caching up to eight payloads that have episodes. */
    private suspend fun seriesRoot(id: String): JSONObject = seriesMutex.withLock {
        // The series cache follows its own session marker, separate from cacheSession, and is
        // emptied when the session changes.
        val current = session()
        auth.ensureCurrent(current)
        if (seriesSession != current) {
            seriesDetails.clear()
            seriesSession = current
        }
        seriesDetails[id]?.takeIf { System.nanoTime() - it.at < TimeUnit.MINUTES.toNanos(5) }?.let {
            return@withLock it.value as JSONObject
        }

        // One retry after a short pause for a retryable failure
        // (timeout, connection reset, throttling or server error).
        val parameters = mapOf("series_id" to id)
        // get_series_info goes through seriesClient for its tighter timeouts; only a failure
        // marked retryable gets the second attempt, and the session is checked before it.
        val result = try {
            request(current, "get_series_info", parameters, client = seriesClient)
        } catch (failure: RequestFailure) {
            if (!failure.retryable) throw failure
            delay(300)
            auth.ensureCurrent(current)
            request(current, "get_series_info", parameters, client = seriesClient)
        }
        auth.ensureCurrent(current)
        val root = result as? JSONObject ?: throw IOException("Invalid series detail")
        // Only payloads with episodes are cached.
        if ((root.optJSONObject("episodes")?.length() ?: 0) == 0) return@withLock root

        // Eviction goes by insertion order: the ninth distinct series pushes out the first one
        // stored.
        seriesDetails[id] = Cached(root)
        while (seriesDetails.size > 8) {
            seriesDetails.remove(seriesDetails.keys.first())
        }
        root
    }

    /**
     * Season numbers come from the keys of the episodes object. Non-numeric keys are dropped and
     * the rest sorted numerically, e.g. "10","2","1" gives 1, 2, 10. Names and covers come from
     * the seasons array when its season_number matches.
     */
    suspend fun getSeriesDetail(movieId: String): ApiResult<SeriesDetailPayload> {
        val root = seriesRoot(movieId)
        val episodeMap = root.optJSONObject("episodes")
        val seasonNumbers = episodeMap?.keys()?.asSequence()
            ?.mapNotNull { it.toIntOrNull() }
            ?.sorted()
            ?.toList()
            .orEmpty()

        val bulkSeasons = root.optJSONArray("seasons")
            ?.let { seasons -> (0 until seasons.length()).mapNotNull { seasons.optJSONObject(it) } }
            .orEmpty()

        val seasons = seasonNumbers.map { season ->
            val bulk = bulkSeasons.firstOrNull { it.optInt("season_number", -1) == season }
            SeriesSeason(
                id = "$movieId:$season",
                seasonNumberField = season,
                title = bulk?.text("name") ?: "Season $season",
                screenshotUri = bulk?.text("cover"),
                isSeasonFlag = 1,
            )
        }
        return ApiResult(
            SeriesDetailPayload(seasons),
        )
    }

    /**
     * Returns the episodes of one season sorted by episode number, or an empty list when that
     * season key is missing.
     */
    suspend fun getSeasonEpisodes(
        seriesId: String,
        seasonNumber: Int,
    ): List<SeriesEpisodeRef> {
        val root = seriesRoot(seriesId)
        val episodes = root.optJSONObject("episodes")
            ?.optJSONArray(seasonNumber.toString())
            ?: return emptyList()

        return (0 until episodes.length()).map { position ->
            val episode = episodes.getJSONObject(position)
            val id = episode.id("id")
            // When episode_num is missing or not numeric, the 1-based position is used, so the
            // third entry becomes episode 3.
            val number = episode.optString("episode_num").toIntOrNull() ?: (position + 1)
            // For example series 12, season 2, episode 5 with stream 9876 gives
            // xtream_epi:12:2:5:9876.
            SeriesEpisodeRef(
                // The id encodes series, season, episode number and stream id.
                id = "xtream_epi:$seriesId:$seasonNumber:$number:$id",
                seasonId = "$seriesId:$seasonNumber",
                seasonNumber = seasonNumber,
                episodeNumber = number,
                title = episode.text("title") ?: "Episode $number",
                streamCommand = command("series", id, episode.text("container_extension") ?: "mp4"),
            )
        }.sortedBy { it.episodeNumber }
    }

    /**
     * Tries to read the text as Base64 UTF-8 and keeps the original when it is not valid Base64 or
     * the decoded text fails the check below. A plain title such as "News" is valid Base64 but
     * decodes to malformed UTF-8, so the replacement character makes it stay "News". Null and
     * empty input are returned unchanged.
     */
    private fun String?.decoded(): String? = this?.takeIf { it.isNotEmpty() }?.let {
        try {
            val bytes = Base64.getDecoder().decode(it)
            String(bytes, Charsets.UTF_8).takeUnless { value ->
                // Normal UTF-8 titles contain no control/replacement characters. Keep
                // provider text unchanged when it is not the expected Base64 value.
                value.any { character -> character == '\uFFFD' || (character.isISOControl() && !character.isWhitespace()) }
            } ?: it
        } catch (error: IllegalArgumentException) {
            it
        }
    } ?: this

    /**
     * Maps the guide's epg_listings array, skipping entries that are not objects and entries that
     * normalize rejects, and returns the rest ordered by start. A response without the array gives
     * an empty list.
     */
    private fun epg(root: Any, sourceZone: ZoneId?): List<EpgProgram> {
        val obj = root as? JSONObject ?: throw IOException("Invalid EPG response")
        val listings = obj.optJSONArray("epg_listings")
            ?: return emptyList()
        return (0 until listings.length()).mapNotNull { position ->
            val item = listings.optJSONObject(position) ?: return@mapNotNull null
            // Missing or non-numeric server timestamps become 0; the raw start and end texts and
            // the server zone are passed along for normalize to work with.
            val start = item.optString("start_timestamp").toLongOrNull() ?: 0L
            val stop = (item.text("stop_timestamp") ?: item.text("end_timestamp"))?.toLongOrNull()
                ?: 0L
            XtreamEpgTime.normalize(
                rawStart = start,
                rawEnd = stop,
                startText = item.text("start"),
                endText = item.text("end") ?: item.text("stop"),
                sourceZone = sourceZone,
            )?.let { range ->
                EpgProgram(
                    id = item.text("id"),
                    startTimestamp = range.start,
                    stopTimestamp = range.end,
                    duration = (range.end - range.start).coerceAtMost(Int.MAX_VALUE.toLong()).toInt(),
                    title = item.text("title").decoded().orEmpty(),
                    description = item.text("description").decoded(),
                )
            }
        }.sortedBy { it.startTimestamp }
    }

    /**
     * Resolves the timezone before the guide request, so when no zone is known and the lookup
     * fails, the call throws without requesting the guide; the short guide itself is never cached.
     */
    suspend fun getShortEpg(
        channelId: String,
        size: Int = 10,
    ): ApiResult<List<EpgProgram>> {
        val s = session()
        val sourceZone = epgSourceZone(s)
        val programs = epg(
            request(s, "get_short_epg", mapOf("stream_id" to channelId, "limit" to size.toString())),
            sourceZone,
        )
        return ApiResult(programs)
    }

    suspend fun getCurrentAndUpcomingEpg(
        channelId: String,
        now: Long,
    ): List<EpgProgram> {
        val sourceZone = epgSourceZone(session())
        // Shares the per-channel guide table cached in the detail bucket with getEpg, so both
        // calls reuse one download for five minutes.
        val root = cached(
            "get_simple_data_table",
            mapOf("stream_id" to channelId),
            detail = true,
        )
        // now is compared with the programme stop, so a programme running at now is kept. The
        // first ten after sorting are returned.
        return epg(root, sourceZone).filter { it.stopTimestamp > now }.take(10)
    }

    suspend fun getEpg(
        channelId: String,
        date: String,
        page: Int? = null,
    ): ApiResult<XtreamCatalogPage<EpgProgram>> {
        val sourceZone = epgSourceZone(session())
        val viewerZone = ZoneId.systemDefault()
        // Day bounds are taken in the device's zone and compared as epoch seconds, so a day with a
        // clock change spans 23 or 25 hours.
        val startTimestamp = LocalDate.parse(date).atStartOfDay(viewerZone).toEpochSecond()
        val stopTimestamp = LocalDate.parse(date).plusDays(1).atStartOfDay(viewerZone).toEpochSecond()
        val root = cached(
            "get_simple_data_table",
            mapOf("stream_id" to channelId),
            detail = true,
        )
        // Keeps any programme that overlaps the day, so one running from 23:30 to 00:30 appears
        // under both dates.
        val items = epg(root, sourceZone).filter { program ->
            program.startTimestamp < stopTimestamp && program.stopTimestamp > startTimestamp
        }
        // The result is always one page sized to its contents, with a limit of at least 1.
        return ApiResult(XtreamCatalogPage(items, totalItems = items.size, maxPageItems = items.size.coerceAtLeast(1), currentPage = 1))
    }

    /**
     * Accepts only references of the form command builds and expands them into
     * server/kind/username/password/id.ext on the current session's server; anything else is
     * rejected.
     */
    fun streamUrl(command: String): String {
        val match = Regex("^xtream://(live|movie|series)/([0-9]+)\\.([A-Za-z0-9]{1,8})$").matchEntire(command)
            ?: throw IllegalArgumentException("Invalid Xtream media reference")
        val s = session()
        auth.ensureCurrent(s)
        return OriginPolicy.serverBase(s.serverUrl).newBuilder()
            .addPathSegment(match.groupValues[1])
            .addPathSegment(s.username)
            .addPathSegment(s.password)
            .addPathSegment("${match.groupValues[2]}.${match.groupValues[3]}")
            .build()
            .toString()
    }

    /**
     * Groups API actions into diagnostics categories; a null action is the account call, and
     * unknown actions fall to OTHER.
     */
    internal fun diagnosticAction(action: String?): DiagnosticAction = when (action) {
        null -> DiagnosticAction.ACCOUNT
        "get_live_streams", "get_live_categories" -> DiagnosticAction.LIVE
        "get_vod_streams" -> DiagnosticAction.MOVIES
        "get_series" -> DiagnosticAction.SERIES
        "get_vod_categories" -> DiagnosticAction.VOD_CATEGORIES
        "get_series_categories" -> DiagnosticAction.SERIES_CATEGORIES
        "get_series_info", "get_vod_info" -> DiagnosticAction.SERIES_DETAIL
        "get_short_epg", "get_simple_data_table" -> DiagnosticAction.EPG
        else -> DiagnosticAction.OTHER
    }

    companion object {
        /**
         * Also the page size asked of catalogue snapshots, so cached and snapshot pages hold the
         * same number of rows.
         */
        const val PAGE_SIZE = 500
        /**
         * Library actions treated as bulk in requestBody for routing and diagnostics tagging.
         */
        private val VOD_ACTIONS = setOf(
            "get_vod_streams",
            "get_vod_categories",
            "get_vod_info",
            "get_series",
            "get_series_categories",
            "get_series_info",
        )
        /**
         * Used with matches, so the whole message must be the status text, e.g. "HTTP 429"; a
         * longer message does not count.
         */
        private val HTTP_ERROR = Regex("HTTP (408|429|5[0-9]{2})")
    }
}

/** Treats absent, JSON-null and blank Xtream fields uniformly. */
internal fun JSONObject.text(key: String): String? = optString(key).takeUnless { it.isBlank() || it == "null" }
