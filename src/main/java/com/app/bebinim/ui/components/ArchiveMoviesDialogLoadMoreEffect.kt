package com.app.bebinim.ui.components

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope

/** Watches the grid scroll position and triggers loading when the last visible item is within 6 of the end. */
internal class ArchiveMoviesDialogLoadMoreEffect(
    val gridState: LazyGridState,
    val hasMore: Boolean,
    val isLoadingMore: Boolean,
    val onLoadMore: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // snapshotFlow emits only on change, so staying near the end calls onLoadMore once.
        snapshotFlow {
            val layoutInfo = gridState.layoutInfo
            val totalItemsCount = layoutInfo.totalItemsCount
            val lastVisibleIndex = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            // With 40 items, indices 34 and up trigger. With 6 or fewer items, or nothing visible,
            // this is always true.
            lastVisibleIndex >= totalItemsCount - 6
        }.collect(ArchiveMoviesDialogLoadMoreCollector(hasMore, isLoadingMore, onLoadMore))
    }
}
