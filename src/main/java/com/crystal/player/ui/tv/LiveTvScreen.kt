/*
 * Renders the live TV browser: a category rail on the left, a three-column grid of channel cards,
 * and a muted preview player or failure notice pinned to the bottom-right corner. All state comes
 * in as parameters, and every user action leaves through a callback, so the caller owns filtering,
 * favourites, focus tracking and the preview lifecycle. The rail reports category and favourites
 * choices upward, and the caller is expected to send back a new channel list and selection. Each
 * card reports focus gained and lost. The caller may answer with a ChannelPreviewState, whose
 * streamUrl starts the overlay player and whose failed flag swaps in a text notice.
 */
package com.crystal.player.ui.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.AsyncImage

import com.crystal.player.model.Category
import com.crystal.player.model.Channel
import com.crystal.player.model.EpgProgram
import com.crystal.player.model.PlaybackType
import com.crystal.player.ui.formatEpgTime
import com.crystal.player.ui.LocalDeviceTime
import com.crystal.player.ui.LocalLanguage
import com.crystal.player.ui.t
import com.crystal.player.ui.player.ChannelPreviewState
import com.crystal.player.ui.player.PlayerAspectRatio
import com.crystal.player.ui.player.VlcPlayerView

import java.util.Locale

import kotlinx.coroutines.launch

@Composable
fun LiveTvScreen(
    channels: List<Channel>,
    categories: List<Category>,
    selectedCategoryId: String?,
    showFavoritesOnly: Boolean,
    epgMap: Map<String, EpgProgram>,
    focusedChannelId: String?,
    channelPreview: ChannelPreviewState? = null,
    onChannelClick: (Channel) -> Unit,
    onCategoryClick: (String?) -> Unit,
    onFocusedChannel: (Channel) -> Unit,
    onChannelFocusLost: (Channel) -> Unit,
    onFavoriteToggle: (String) -> Unit,
    onFavoritesFilterToggle: () -> Unit,
    onPreviewError: (String?, String) -> Unit = { _, _ -> },
) {
    // The grid state is hoisted here so the effect below can reset the scroll position that the
    // grid itself uses.
    val gridState = rememberLazyGridState()
    val coroutineScope = rememberCoroutineScope()

    // Runs on the first composition and again whenever the category or favourites filter changes,
    // jumping back to the first item so a new list never opens part-way down the old offset.
    LaunchedEffect(selectedCategoryId, showFavoritesOnly) {
        coroutineScope.launch {
            gridState.scrollToItem(0)
        }
    }

    Box(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.TopStart
    ) {
        Row(modifier = Modifier.fillMaxSize()) {
            // The rail is fixed at 144dp wide, and the grid column takes all remaining width
            // through its weight.
            LiveCategoryRail(
                categories = categories,
                selectedCategoryId = selectedCategoryId,
                showFavoritesOnly = showFavoritesOnly,
                onCategoryClick = onCategoryClick,
                onFavoritesFilterToggle = onFavoritesFilterToggle,
                modifier = Modifier.width(144.dp).fillMaxHeight().background(MaterialTheme.colorScheme.surface.copy(alpha = 0.98f)).padding(vertical = 13.dp)
            )

            Column(
                modifier = Modifier.weight(1f).fillMaxHeight()
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(start = 28.dp, top = 24.dp, end = 28.dp, bottom = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.15f))
                            .border(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.40f), RoundedCornerShape(8.dp))
                            .padding(horizontal = 10.dp, vertical = 5.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(t("LIVE TV", "TELEWIZJA NA ŻYWO"), color = MaterialTheme.colorScheme.onSurface, fontSize = 10.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.2.sp)
                    }
                }

                // Three fixed columns, so card width follows the screen width rather than a
                // minimum size.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    state = gridState,
                    contentPadding = PaddingValues(start = 28.dp, end = 28.dp, bottom = 28.dp),
                    horizontalArrangement = Arrangement.spacedBy(20.dp),
                    verticalArrangement = Arrangement.spacedBy(20.dp),
                    modifier = Modifier.fillMaxSize()
                ) {
                    // Channel ids act as lazy keys, so they must be unique within the list,
                    // because Compose lazy layouts reject duplicate keys. Stable keys also keep
                    // each card's remembered focus state tied to its channel when the list is
                    // reordered.
                    items(channels, key = { it.id }) { channel ->
                        val epg = epgMap[channel.id]
                        // This is true for at most one card when ids are unique, and it is the
                        // card that will request focus. An id that is absent from the current list
                        // focuses nothing.
                        val isFocused = focusedChannelId == channel.id

                        ChannelThumbnailCard(
                            channel = channel,
                            epg = epg,
                            isInitiallyFocused = isFocused,
                            onClick = { onChannelClick(channel) },
                            onFocused = { onFocusedChannel(channel) },
                            onFocusLost = { onChannelFocusLost(channel) },
                            onFavoriteToggle = { onFavoriteToggle(channel.id) }
                        )
                    }
                }
            }
        }

        // The failure notice and the live overlay use the same corner and width: while the preview
        // has failed, the notice shows there and the failed overlay player is not drawn.
        if (channelPreview?.failed == true) {
            Surface(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(28.dp)
                    .width(340.dp),
                shape = RoundedCornerShape(14.dp),
                color = Color.Black,
                content = ComposableSingletons.LiveTvScreenKt.previewUnavailable,
            )
        }
        // The error lambda is remembered against the preview, the URL and the callback, so the
        // player receives the same instance across recompositions unless one of those changes.
        // When it fires, it reports the preview's channel id together with the URL that failed.
        channelPreview?.streamUrl?.takeUnless { channelPreview.failed }?.let { streamUrl ->
            ChannelPreviewOverlay(
                streamUrl = streamUrl,
                headers = channelPreview.headers,
                onError = remember(channelPreview, streamUrl, onPreviewError) {
                    { onPreviewError(channelPreview.channelId, streamUrl) }
                },
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 28.dp, bottom = 28.dp),
            )
        }
    }
}

@Composable
private fun ChannelPreviewOverlay(
    streamUrl: String,
    headers: Map<String, String>,
    onError: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier.width(340.dp),
        shape = RoundedCornerShape(14.dp),
        color = Color.Black,
        tonalElevation = 12.dp,
        shadowElevation = 12.dp,
    ) {
        // Plays the live stream muted and auto-started, in a 16:9 black box that is 340dp wide.
        // The stream keeps its original aspect ratio inside that box.
        VlcPlayerView(
            streamUrl = streamUrl,
            headers = headers,
            playbackType = PlaybackType.LIVE,
            isPlaying = true,
            muted = true,
            passiveFullScreenMode = false,
            onError = onError,
            aspectRatio = PlayerAspectRatio.ORIGINAL,
            modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f).background(Color.Black),
        )
    }
}

@Composable
private fun LiveCategoryRail(
    categories: List<Category>,
    selectedCategoryId: String?,
    showFavoritesOnly: Boolean,
    onCategoryClick: (String?) -> Unit,
    onFavoritesFilterToggle: () -> Unit,
    modifier: Modifier = Modifier,
) {
    LazyColumn(
        modifier = modifier,
        contentPadding = PaddingValues(horizontal = 13.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Both a null id and the id "0" highlight this entry, but clicking it always sends null.
        item {
            RailCategoryItem(
                title = t("All channels", "Wszystkie kanały"),
                selected = selectedCategoryId == null || selectedCategoryId == "0",
                onClick = { onCategoryClick(null) },
            )
        }
        // Selection here follows only the favourites flag, so this entry can be highlighted at the
        // same time as a category entry. A click toggles the flag instead of choosing a category.
        item {
            RailCategoryItem(
                title = t("Favourites", "Ulubione"),
                selected = showFavoritesOnly,
                onClick = onFavoritesFilterToggle,
            )
        }
        // Category ids are lazy keys and must be unique. A category is highlighted only when its
        // id equals the selected id exactly.
        items(categories, key = { it.id }) { category ->
            RailCategoryItem(
                title = category.title,
                selected = selectedCategoryId == category.id,
                onClick = { onCategoryClick(category.id) },
            )
        }
    }
}

@Composable
private fun RailCategoryItem(
    title: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Focus is tracked per item, so the colours respond to D-pad focus independently of the
    // selection that the caller passes in.
    var isFocused by remember { mutableStateOf(false) }
    // Focus outranks selection. A focused item that is also selected shows the tertiary border,
    // not the primary one.
    val borderColor = when {
        isFocused -> MaterialTheme.colorScheme.tertiary
        selected -> MaterialTheme.colorScheme.primary
        else -> Color.Transparent
    }
    val bgColor = when {
        isFocused -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.9f)
        selected -> MaterialTheme.colorScheme.primary.copy(alpha = 0.18f)
        else -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f)
    }

    // The click has no indication and uses its own interaction source, so no ripple is drawn.
    // Focus and selection feedback come only from the background and border colours above.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(11.dp))
            .background(bgColor)
            .border(2.dp, borderColor, RoundedCornerShape(11.dp))
            .onFocusChanged { isFocused = it.isFocused }
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick
            )
            .padding(horizontal = 7.dp, vertical = 6.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The title scrolls as a marquee only while the item has focus and the window itself is
        // focused. Otherwise it stays static and is cut off with an ellipsis.
        val isWindowFocused = LocalWindowInfo.current.isWindowFocused
        val textColor = when {
            isFocused || selected -> MaterialTheme.colorScheme.onSurface
            else -> MaterialTheme.colorScheme.onSurfaceVariant
        }

        Text(
            text = title,
            color = textColor,
            fontSize = 9.sp,
            fontWeight = if (selected || isFocused) FontWeight.Bold else FontWeight.Medium,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.fillMaxWidth().then(
                if (isFocused && isWindowFocused) {
                    Modifier.basicMarquee(iterations = Int.MAX_VALUE, velocity = 18.dp)
                } else Modifier
            )
        )
    }
}

@Composable
private fun ChannelThumbnailCard(
    channel: Channel,
    epg: EpgProgram?,
    isInitiallyFocused: Boolean,
    onClick: () -> Unit,
    onFocused: () -> Unit,
    onFocusLost: () -> Unit,
    onFavoriteToggle: () -> Unit,
) {
    // This holds the card's last known focus state. The focus handler below compares against it so
    // that the callbacks fire only on real transitions.
    var isFocused by remember { mutableStateOf(false) }
    val isWindowFocused = LocalWindowInfo.current.isWindowFocused
    // The requester is remembered per card, which ties it to the channel key in the grid.
    val focusRequester = remember { FocusRequester() }

    // Requests focus each time the flag becomes true, including on first composition. A false
    // value leaves focus where it is and does not clear it.
    LaunchedEffect(isInitiallyFocused) {
        if (isInitiallyFocused) {
            focusRequester.requestFocus()
        }
    }

    // Language and device time are read from composition locals. The current epoch second is a
    // remember key, so the EPG text and progress are recomputed whenever that value changes.
    val isPolish = LocalLanguage.current == "Polish"
    val deviceTime = LocalDeviceTime.current
    val nowSec = deviceTime.epochSeconds
    val tv = deviceTime.zoneId

    // Produces the label, the progress fraction from 0 to 1 and the remaining-time text. Example:
    // with start 1000, stop 4600 and now 2800, the label shows both formatted times and the title,
    // progress is 1800/3600 = 0.5, and 30 minutes remain.
    val (epgText, progress, remainingMins) = remember(epg, isPolish, nowSec, tv) {
        if (epg != null) {
            val locale = if (isPolish) Locale.forLanguageTag("pl") else Locale.ENGLISH
            val startStr = formatEpgTime(epg.startTimestamp, tv, locale)
            val stopStr = formatEpgTime(epg.stopTimestamp, tv, locale)

            // Duration is held at a minimum of 1 second, so a programme whose stop equals its
            // start cannot divide by zero. Elapsed time is held at a minimum of 0, so a programme
            // that has not started yet gives progress 0.
            val durationSec = (epg.stopTimestamp - epg.startTimestamp).coerceAtLeast(1L)
            val elapsedSec = (nowSec - epg.startTimestamp).coerceAtLeast(0L)
            val p = (elapsedSec.toFloat() / durationSec.toFloat()).coerceIn(0f, 1f)

            // Integer division rounds the remaining minutes down, so 119 seconds left shows 1 min.
            // After the stop time the value stays at 0, and progress is capped at 1.
            val minsLeft = ((epg.stopTimestamp - nowSec) / 60).coerceAtLeast(0L)
            val left = if (isPolish) "pozostało $minsLeft min" else "$minsLeft min left"

            Triple("$startStr - $stopStr • ${epg.title}", p, left)
        } else {
            // Without EPG data the progress is 0 and the remaining text is empty, so neither the
            // progress bar nor the remaining-time line is drawn.
            val defaultStr = if (isPolish) "Brak danych o programie" else "No current programme data"
            Triple(defaultStr, 0f, "")
        }
    }

    val colorScheme = MaterialTheme.colorScheme

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .focusRequester(focusRequester)
            .onFocusChanged {
                // hasFocus is used instead of isFocused, so focus on the favourite button inside
                // the card still counts as the card being focused. Moving between the card and its
                // button therefore triggers no callback.
                val wasFocused = isFocused
                isFocused = it.hasFocus
                if (isFocused && !wasFocused) {
                    onFocused()
                } else if (!isFocused && wasFocused) {
                    onFocusLost()
                }
            }
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The card takes 90% of the column width at 16:9. When focused it gets a 3dp tertiary
        // border and a raised elevation of 12dp instead of 2dp.
        Card(
            modifier = Modifier
                .fillMaxWidth(0.90f)
                .aspectRatio(16f / 9f)
                .then(
                    if (isFocused) {
                        Modifier.border(
                            width = 3.dp,
                            color = colorScheme.tertiary,
                            shape = RoundedCornerShape(20.dp)
                        )
                    } else Modifier
                ),
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(containerColor = colorScheme.surfaceVariant.copy(alpha = 0.42f)),
            elevation = CardDefaults.cardElevation(defaultElevation = if (isFocused) 12.dp else 2.dp)
        ) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                // A channel without a logo shows only the tinted container, with no placeholder
                // image.
                channel.logo?.let { logoUrl ->
                    AsyncImage(
                        model = logoUrl,
                        contentDescription = channel.name,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit
                    )
                }
                // The heart reflects the channel's isFavorite flag as passed in, so it only
                // changes once the caller provides an updated channel.
                IconButton(
                    onClick = onFavoriteToggle,
                    modifier = Modifier.align(Alignment.TopEnd)
                ) {
                    Icon(
                        imageVector = if (channel.isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                        contentDescription = null,
                        tint = if (channel.isFavorite) colorScheme.tertiary else Color.White.copy(alpha = 0.6f),
                        modifier = Modifier.size(20.dp)
                    )
                }
                // The bar appears only once the programme has started, that is, when progress is
                // above 0. The inner gradient is drawn at the progress fraction of the full card
                // width.
                if (epg != null && progress > 0f) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(4.dp)
                            .align(Alignment.BottomCenter)
                            .background(Color.White.copy(alpha = 0.15f))
                    ) {
                        Box(
                            modifier = Modifier
                                .fillMaxHeight()
                                .fillMaxWidth(progress)
                                .background(Brush.horizontalGradient(listOf(colorScheme.primary, colorScheme.tertiary)))
                        )
                    }
                }
            }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 4.dp, top = 10.dp, end = 4.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The name turns tertiary and bold on focus. Like the rail titles, it scrolls as a
            // marquee only while both the card and the window are focused.
            Text(
                text = channel.name,
                color = if (isFocused) colorScheme.tertiary else colorScheme.onSurface,
                fontSize = 15.sp,
                fontWeight = if (isFocused) FontWeight.Bold else FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.then(
                    if (isFocused && isWindowFocused) {
                        Modifier.basicMarquee(iterations = Int.MAX_VALUE, velocity = 18.dp)
                    } else Modifier
                )
            )
            Text(
                text = epgText,
                color = if (epg != null) colorScheme.onSurfaceVariant else colorScheme.onSurface.copy(alpha = 0.40f),
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = 2.dp).then(
                    if (isFocused && isWindowFocused) {
                        Modifier.basicMarquee(iterations = Int.MAX_VALUE, velocity = 18.dp)
                    } else Modifier
                )
            )
            // The remaining-time line is shown only when EPG data exists. For a programme that has
            // ended it still appears and reads 0 min.
            if (epg != null && remainingMins.isNotEmpty()) {
                Text(
                    text = remainingMins,
                    color = colorScheme.primary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    modifier = Modifier.padding(top = 1.dp)
                )
            }
        }
    }
}
