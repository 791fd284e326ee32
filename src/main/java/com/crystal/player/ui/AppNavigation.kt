/*
 * The app's navigation, rebuilt by MainActivity for every login session. An outer one-route host
 * gives the session its own back-stack entry, which owns the view models shared by the screens
 * (the player, live TV and the movie/series library), so a new session never sees the last one's.
 * Inside it, the screens' own host starts at login or, when signed in, at live TV; the player is a
 * full-screen layer over whichever screen is shown while a playback is open.
 */
package com.crystal.player.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.crystal.player.api.AuthManager
import com.crystal.player.model.Channel
import com.crystal.player.model.PlaybackRequest
import com.crystal.player.ui.jellyfin.JellyfinScreen
import com.crystal.player.ui.jellyfin.JellyfinViewModel
import com.crystal.player.ui.login.LoginScreen
import com.crystal.player.ui.player.PlayerScreen
import com.crystal.player.ui.player.PlayerViewModel
import com.crystal.player.ui.settings.SettingsScreen
import com.crystal.player.ui.settings.SettingsViewModel
import com.crystal.player.ui.tv.GuideOverlay
import com.crystal.player.ui.tv.LiveTvScreen
import com.crystal.player.ui.tv.TvViewModel
import com.crystal.player.ui.vod.MoviesScreen
import com.crystal.player.ui.vod.SeriesScreen
import com.crystal.player.ui.vod.VodViewModel

/**
 * Both hosts and the section bar share these plain string routes: SESSION is the outer host's only
 * route and the others are the inner host's destinations. AppNavigation passes its inputs straight
 * to SessionContent. SessionContent takes the player view model from the session entry and derives
 * playerOpen from its state. That one flag gates focus, the live preview, the player layer and
 * both Back handlers. Screens reach the player only through that shared PlayerViewModel, and the
 * section bar lists the Jellyfin route only while settings report a connection.
 */
private const val SESSION = "session"
private const val LOGIN = "login"
private const val LIVE = "live"
private const val MOVIES = "movies"
private const val SERIES = "series"
private const val SETTINGS = "settings"
private const val JELLYFIN = "jellyfin"

/** Opens a playback in the shared player with the list that channel up/down moves through. */
internal fun openPlayback(playerViewModel: PlayerViewModel, request: PlaybackRequest, channels: List<Channel>) {
    // The preview is cleared before the request opens. Only live TV's channel click comes through
    // here; the movie, series and Jellyfin routes call playerViewModel.openPlayback directly and
    // pass an episode list instead of channels.
    playerViewModel.clearChannelPreview()
    playerViewModel.openPlayback(request, channels)
}

@Composable
fun AppNavigation(
    authManager: AuthManager,
    settingsViewModel: SettingsViewModel,
    incomingPlayChannelId: String?,
    onPlayChannelConsumed: () -> Unit,
    onClose: () -> Unit,
) {
    // With SESSION as its only route, this controller's single back-stack entry is the owner that
    // the hiltViewModel(sessionEntry) calls below scope their view models to.
    val sessionController = rememberNavController()
    NavHost(sessionController, startDestination = SESSION) {
        composable(SESSION) { sessionEntry ->
            SessionContent(
                sessionEntry = sessionEntry,
                authManager = authManager,
                settingsViewModel = settingsViewModel,
                incomingPlayChannelId = incomingPlayChannelId,
                onPlayChannelConsumed = onPlayChannelConsumed,
                onClose = onClose,
            )
        }
    }
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun SessionContent(
    sessionEntry: NavBackStackEntry,
    authManager: AuthManager,
    settingsViewModel: SettingsViewModel,
    incomingPlayChannelId: String?,
    onPlayChannelConsumed: () -> Unit,
    onClose: () -> Unit,
) {
    // Because it is scoped to sessionEntry, every route that passes that entry gets this same
    // instance. LOGIN calls hiltViewModel() with no owner, so its view model belongs to its own
    // route entry instead.
    val playerViewModel: PlayerViewModel = hiltViewModel(sessionEntry)
    val playerState by playerViewModel.uiState.collectAsState()
    val settingsState by settingsViewModel.uiState.collectAsState()
    // The generation is read once, on first composition, and held in remembered state. Later
    // changes to authManager.generation do not update it here.
    val sessionGeneration = remember { mutableStateOf(authManager.generation) }
    // Keyed on Unit, the effect starts once when SessionContent enters composition. Its returned
    // disposable runs only when SessionContent leaves.
    DisposableEffect(Unit) { SessionDisposable(authManager, playerViewModel, sessionGeneration) }

    val navController = rememberNavController()
    // Any one of four states keeps the player up. For example, a failed start with no session but
    // a non-null error still counts as open, so the player layer and its Back handler stay in
    // place.
    val playerOpen = playerState.session != null || playerState.liveRequest != null ||
        playerState.isLoading || playerState.error != null

    Box(Modifier.fillMaxSize()) {
        // While the player is open, no node of the screen under it takes the focus.
        Column(Modifier.fillMaxSize().focusProperties { if (playerOpen) enter = { FocusRequester.Cancel } }.focusGroup()) {
            // The bar only appears once logged in, so the login screen shows without it.
            if (authManager.isLoggedIn) SectionBar(navController, settingsState.jellyfinConnected)
            // The start route is picked from isLoggedIn: LIVE when signed in, otherwise LOGIN.
            NavHost(
                navController,
                startDestination = if (authManager.isLoggedIn) LIVE else LOGIN,
                modifier = Modifier.fillMaxSize(),
            ) {
                composable(LOGIN) {
                    LoginScreen(viewModel = hiltViewModel())
                }
                composable(LIVE) { entry ->
                    val tvViewModel: TvViewModel = hiltViewModel(sessionEntry)
                    val tvState = tvViewModel.uiState.collectAsState()
                    val currentIncoming by rememberUpdatedState(incomingPlayChannelId)
                    // This restarts whenever playerOpen flips or the entry changes, and the
                    // previous run is cancelled first.
                    LaunchedEffect(playerOpen, entry) { appNavigationRepeatOnLifecycle(playerOpen, entry, tvViewModel) }
                    // Keyed on the channel list as well as the incoming id, so the auto-play
                    // attempt runs again when channels arrive. It does nothing while the id is
                    // null, and rememberUpdatedState makes sure the latest id is read.
                    LaunchedEffect(currentIncoming, tvState.value.channels) {
                        currentIncoming?.let { autoPlayChannel(onPlayChannelConsumed, tvState, it, playerViewModel, tvViewModel) }
                    }
                    val tv = tvState.value
                    Box(Modifier.fillMaxSize()) {
                    Column(Modifier.fillMaxSize()) {
                    TextButton(onClick = { tvViewModel.openGuide() }) { Text(t("Programme guide", "Przewodnik")) }
                    // While the player is open, the preview is passed as null, so the list
                    // underneath shows none. A click passes tv.channels rather than the filtered
                    // list, so channel up/down moves through every channel.
                    LiveTvScreen(
                        channels = tv.filteredChannels,
                        categories = tv.categories,
                        selectedCategoryId = tv.selectedCategoryId,
                        showFavoritesOnly = tv.showFavoritesOnly,
                        epgMap = tv.epgMap,
                        focusedChannelId = tv.focusedChannelId,
                        channelPreview = if (playerOpen) null else playerState.channelPreview,
                        onChannelClick = { openPlayback(playerViewModel, tvViewModel.buildPlaybackRequest(it), tv.channels) },
                        onCategoryClick = tvViewModel::selectCategory,
                        onFocusedChannel = { channel ->
                            tvViewModel.setFocusedChannel(channel.id)
                            if (settingsState.livePreviewsEnabled) {
                                // Focus is always recorded, but a preview is only scheduled when
                                // live previews are enabled in settings.
                                playerViewModel.scheduleChannelPreview(tvViewModel.buildPlaybackRequest(channel))
                            }
                        },
                        onChannelFocusLost = { playerViewModel.clearChannelPreview(it.id) },
                        onFavoriteToggle = tvViewModel::toggleFavorite,
                        onFavoritesFilterToggle = tvViewModel::toggleShowFavoritesOnly,
                        onPreviewError = previewPlaybackFailedReference(playerViewModel),
                    )
                    }
                    // The overlay comes after the Column in the same Box, so it is drawn above the
                    // channel list.
                    GuideOverlay(tvViewModel)
                    }
                }
                composable(MOVIES) { entry ->
                    val vodViewModel: VodViewModel = hiltViewModel(sessionEntry)
                    // Keyed on entry, this marks browsing active when the movies entry appears.
                    // The returned disposable runs when the entry leaves or is replaced.
                    DisposableEffect(entry) {
                        vodViewModel.setBrowsingActive(entry, true)
                        BrowsingActiveDisposable(vodViewModel, entry)
                    }
                    MoviesScreen(
                        viewModel = vodViewModel,
                        onRetrySync = retrySyncReference(vodViewModel),
                        onPlay = { movie -> playerViewModel.openPlayback(vodViewModel.buildMoviePlayback(movie)) },
                    )
                }
                composable(SERIES) { entry ->
                    val vodViewModel: VodViewModel = hiltViewModel(sessionEntry)
                    // Same pattern as movies, with the same view model instance, but the series
                    // route returns its own disposable type.
                    DisposableEffect(entry) {
                        vodViewModel.setBrowsingActive(entry, true)
                        SeriesBrowsingActiveDisposable(vodViewModel, entry)
                    }
                    SeriesScreen(
                        viewModel = vodViewModel,
                        onRetrySync = seriesRetrySyncReference(vodViewModel),
                        onRetryDetail = retrySeriesDetailReference(vodViewModel),
                        onPlayEpisode = { series, episode, episodes ->
                            playerViewModel.openPlayback(vodViewModel.buildEpisodePlayback(series, episode), episodeList = episodes)
                        },
                    )
                }
                composable(JELLYFIN) {
                    // Scoped to the session entry like the other shared view models, so a new
                    // session gets a fresh instance.
                    val jellyfinViewModel: JellyfinViewModel = hiltViewModel(sessionEntry)
                    JellyfinScreen(jellyfinViewModel) { request, episodes -> playerViewModel.openPlayback(request, episodeList = episodes) }
                }
                composable(SETTINGS) {
                    SettingsScreen(settingsViewModel)
                }
            }
        }
        // The player is the last child of the Box, so it draws over the whole inner host and
        // section bar.
        if (playerOpen) {
            // Back closes the player first: registered as the player opens, this handler comes
            // after those of the screens under it (a series detail, the guide), so it is asked first.
            BackHandler { playerViewModel.closePlayback() }
            PlayerScreen(playerViewModel = playerViewModel, settings = settingsState)
        }
    }

    // On the home screen Back leaves the app.
    val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route
    // Only the live and login routes close the app, and only while no playback is open. On the
    // other routes this handler is disabled, so Back reaches the inner NavHost instead.
    BackHandler(enabled = !playerOpen && (currentRoute == LIVE || currentRoute == LOGIN)) { onClose() }
}

@Composable
private fun SectionBar(navController: NavHostController, jellyfinConnected: Boolean) {
    // The current route is read as state, so the highlight follows each navigation.
    val route = navController.currentBackStackEntryAsState().value?.destination?.route
    Surface(color = MaterialTheme.colorScheme.surface) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
            // Jellyfin is dropped from the list unless connected. A click navigates only when the
            // target differs from the current route, and launchSingleTop keeps a second copy of
            // the route off the stack.
            listOf(LIVE to t("Live TV", "Telewizja"), MOVIES to t("Movies", "Filmy"), SERIES to t("Series", "Seriale"), JELLYFIN to "Jellyfin", SETTINGS to t("Settings", "Ustawienia"))
                .filter { (target, _) -> target != JELLYFIN || jellyfinConnected }.forEach { (target, label) ->
                TextButton(onClick = {
                    if (route != target) navController.navigate(target) { launchSingleTop = true }
                }) {
                    // The current route's label uses the primary colour; every other label uses
                    // onSurface.
                    Text(label, color = if (route == target) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface)
                }
            }
        }
    }
}
