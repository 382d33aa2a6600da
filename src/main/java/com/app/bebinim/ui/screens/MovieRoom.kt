package com.app.bebinim.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.app.bebinim.data.api.RetrofitClient
import com.app.bebinim.data.model.ArchiveMovie
import com.app.bebinim.data.websocket.WebSocketManager
import com.app.bebinim.ui.components.ArchiveMoviesDialogLambda
import com.app.bebinim.ui.theme.YellowAccent
import com.app.bebinim.viewmodel.SerialContext
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.launch

/** The archive filter that the picker leaves to its caller: type ("" all), category ("" all), best rated first. */
internal fun filterArchive(movies: List<ArchiveMovie>, type: String, category: String, sortByRating: Boolean): List<ArchiveMovie> {
    val filtered = movies.filter { (type.isEmpty() || it.type == type) && (category.isBlank() || it.category == category) }
    return if (sortByRating) filtered.sortedByDescending { it.rating } else filtered
}

/** The archive's pages for one search, appended as they load. */
internal class MovieArchivePages {
    var movies by mutableStateOf(emptyList<ArchiveMovie>())
    var hasMore by mutableStateOf(false)
    var isLoading by mutableStateOf(false)
    var isLoadingMore by mutableStateOf(false)
    private var page = 0
    private var search = ""

    suspend fun search(query: String) {
        search = query
        page = 0
        movies = emptyList()
        isLoading = true
        loadNextPage()
        isLoading = false
    }

    suspend fun loadMore() {
        if (!hasMore || isLoadingMore) return
        isLoadingMore = true
        loadNextPage()
        isLoadingMore = false
    }

    private suspend fun loadNextPage() {
        val query = search
        val next = page + 1
        try {
            val response = RetrofitClient.archiveApiService.getMovies(next, query)
            val body = response.body()
            // A page that comes back after a new search started, or after the same page already
            // came, is dropped.
            if (response.isSuccessful && body?.success == true && query == search && next == page + 1) {
                page = next
                movies = movies + body.movies.orEmpty()
                hasMore = body.hasMore
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            // A failed page keeps what is shown; the next end of the list asks again.
        }
    }
}

/** The movie lobby: the current title, the archive picker that changes it, and the chat. */
@Composable
internal fun ColumnScope.MovieRoomContent(webSocketManager: WebSocketManager, currentUserId: String) {
    val pages = remember { MovieArchivePages() }
    val scope = rememberCoroutineScope()
    var showArchive by remember { mutableStateOf(false) }
    var activeSearch by remember { mutableStateOf("") }
    var currentTitle by remember { mutableStateOf<ArchiveMovie?>(null) }
    var currentSerialContext by remember { mutableStateOf<SerialContext?>(null) }
    val searchQuery = remember { mutableStateOf("") }
    val typeFilter = remember { mutableStateOf("") }
    val selectedCategory = remember { mutableStateOf("") }
    val sortByRating = remember { mutableStateOf(false) }
    val serialView = remember { mutableStateOf(false) }
    val selectedSerial = remember { mutableStateOf<ArchiveMovie?>(null) }
    val selectedSeason = remember { mutableStateOf(0) }
    LaunchedEffect(activeSearch) { pages.search(activeSearch) }

    Row(Modifier.padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        val serial = currentSerialContext
        Text(
            when {
                serial != null -> "در حال پخش: ${serial.serial.name} - فصل ${serial.seasonIndex + 1} اپیزود ${serial.episodeIndex + 1}"
                currentTitle != null -> "در حال پخش: ${currentTitle!!.name}"
                else -> "عنوانی انتخاب نشده"
            },
            Modifier.weight(1f),
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
        IconButton(onClick = { showArchive = true }) { Icon(Icons.Default.VideoLibrary, "آرشیو", tint = YellowAccent) }
    }
    LobbyChat(webSocketManager, currentUserId)

    if (showArchive) {
        Dialog(onDismissRequest = { showArchive = false }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            ArchiveMoviesDialogLambda(
                onDismiss = { showArchive = false },
                isLoading = pages.isLoading,
                filteredMovies = filterArchive(pages.movies, typeFilter.value, selectedCategory.value, sortByRating.value),
                hasMore = pages.hasMore,
                isLoadingMore = pages.isLoadingMore,
                onLoadMore = { scope.launch { pages.loadMore() } },
                currentSerialContext = currentSerialContext,
                onMovieSelect = {
                    currentTitle = it
                    currentSerialContext = null
                    showArchive = false
                },
                onSearch = { activeSearch = it },
                searchQuery = searchQuery,
                typeFilter = typeFilter,
                selectedCategory = selectedCategory,
                categories = pages.movies.map { it.category }.distinct(),
                sortByRating = sortByRating,
                serialView = serialView,
                selectedSerial = selectedSerial,
                onSerialEpisodeSelect = { serial, season, episode ->
                    currentTitle = serial
                    currentSerialContext = SerialContext(serial, season, episode)
                    showArchive = false
                },
                selectedSeason = selectedSeason
            ).Content()
        }
    }
}
