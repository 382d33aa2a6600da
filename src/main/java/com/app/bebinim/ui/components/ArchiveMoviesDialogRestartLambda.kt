/*
 * Holds fourteen values and, when called as a two-argument function, passes them to
 * archiveMoviesDialogBody together with the given Composer and change flags.
 */
package com.app.bebinim.ui.components

import androidx.compose.runtime.Composer
import com.app.bebinim.data.model.ArchiveMovie
import com.app.bebinim.viewmodel.SerialContext

/** Restart lambda that re-runs the archive dialog body with its captured arguments. */
class ArchiveMoviesDialogRestartLambda(
    val categories: List<String>,
    val serials: List<ArchiveMovie>,
    val hasMore: Boolean,
    val isLoadingMore: Boolean,
    val isLoading: Boolean,
    val onLoadMore: () -> Unit,
    val onSearch: (String) -> Unit,
    val onSerialEpisodeSelect: (ArchiveMovie, Int, Int) -> Unit,
    val serialContext: SerialContext,
    val onSelect: (String) -> Unit,
    val onDismiss: () -> Unit,
    val selectedIndex: Int,
    val selectedSeason: Int,
    val selectedEpisode: Int,
) : Function2<Composer, Int, Any?> {
    /**
     * Arguments go positionally in constructor order, followed by composer and changed. Reordering
     * either list would pass values to the wrong parameters. The body's return value is passed
     * back unchanged.
     */
    override fun invoke(
        composer: Composer,
        changed: Int,
    ): Any? = archiveMoviesDialogBody(
        categories,
        serials,
        hasMore,
        isLoadingMore,
        isLoading,
        onLoadMore,
        onSearch,
        onSerialEpisodeSelect,
        serialContext,
        onSelect,
        onDismiss,
        selectedIndex,
        selectedSeason,
        selectedEpisode,
        composer,
        changed
    )
}
