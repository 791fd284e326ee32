/*
 * Shows a Paging 3 flow in Compose: the items loaded so far, with placeholders for the rest, kept
 * as Compose state. Reading an item tells the pager which part of the list is in view, so it
 * loads around it.
 */
package com.crystal.player.ui.vod

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.paging.ItemSnapshotList
import androidx.paging.PagingData
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

class PagedItems<T : Any> internal constructor() {
    private var items by mutableStateOf(ItemSnapshotList<T>(0, 0, emptyList()))

    private val presenter = object : PagingDataPresenter<T>(Dispatchers.Main) {
        override suspend fun presentPagingDataEvent(event: PagingDataEvent<T>) {
            items = snapshot()
        }
    }

    val itemCount: Int get() = items.size

    operator fun get(index: Int): T? {
        presenter[index]
        return items[index]
    }

    internal suspend fun collectFrom(flow: Flow<PagingData<T>>) {
        flow.collectLatest { presenter.collectFrom(it) }
    }
}

@Composable
fun <T : Any> Flow<PagingData<T>>.collectAsPagedItems(): PagedItems<T> {
    val items = remember(this) { PagedItems<T>() }
    LaunchedEffect(items) { items.collectFrom(this@collectAsPagedItems) }
    return items
}
