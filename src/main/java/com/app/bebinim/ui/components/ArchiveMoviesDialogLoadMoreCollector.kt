package com.app.bebinim.ui.components

import kotlinx.coroutines.flow.FlowCollector

/** Requests more items when the grid is near its end and more items can be loaded. */
internal class ArchiveMoviesDialogLoadMoreCollector(
    private val hasMore: Boolean,
    private val isLoadingMore: Boolean,
    private val onLoadMore: () -> Unit
) : FlowCollector<Boolean> {
    /**
     * The flags are fixed at construction, so later changes to them go unseen.
     */
    override suspend fun emit(value: Boolean) {
        if (value && hasMore && !isLoadingMore) onLoadMore()
    }
}
