package com.app.bebinim.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.app.bebinim.data.model.ArchiveMovie
import com.app.bebinim.viewmodel.SerialContext

val AccentBlue = Color(0xFF3B82F6)
val AccentPurple = Color(0xFF8B5CF6)
val AccentOrange = Color(0xFFF97316)

/**
 * The body that ArchiveMoviesDialogRestartLambda restarts: it runs the full dialog,
 * ArchiveMoviesDialogLambda.Content, in the composition of the given composer. The picker's own
 * states start from the given season, and a picked movie is reported by its id.
 */
fun archiveMoviesDialogBody(
    categories: List<String>,
    serials: List<ArchiveMovie>,
    hasMore: Boolean,
    isLoadingMore: Boolean,
    isLoading: Boolean,
    onLoadMore: () -> Unit,
    onSearch: (String) -> Unit,
    onSerialEpisodeSelect: (ArchiveMovie, Int, Int) -> Unit,
    serialContext: SerialContext,
    onSelect: (String) -> Unit,
    onDismiss: () -> Unit,
    selectedIndex: Int,
    selectedSeason: Int,
    selectedEpisode: Int,
    composer: Composer,
    changed: Int,
): Any? {
    val body: @Composable () -> Unit = {
        val searchQuery = remember { mutableStateOf("") }
        val typeFilter = remember { mutableStateOf("") }
        val selectedCategory = remember { mutableStateOf("") }
        val sortByRating = remember { mutableStateOf(false) }
        val serialView = remember { mutableStateOf(false) }
        val selectedSerial = remember { mutableStateOf<ArchiveMovie?>(null) }
        val season = remember { mutableStateOf(selectedSeason) }
        ArchiveMoviesDialogLambda(
            onDismiss, isLoading, serials, hasMore, isLoadingMore, onLoadMore, serialContext,
            { onSelect(it.id) }, onSearch, searchQuery, typeFilter, selectedCategory, categories,
            sortByRating, serialView, selectedSerial, onSerialEpisodeSelect, season
        ).Content()
    }
    // A composable lambda is compiled to a function of the composer and its changed flags.
    @Suppress("UNCHECKED_CAST")
    return (body as (Composer, Int) -> Unit)(composer, changed)
}
