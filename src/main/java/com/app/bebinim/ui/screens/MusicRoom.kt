package com.app.bebinim.ui.screens

import android.media.MediaPlayer
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.app.bebinim.data.api.RetrofitClient
import com.app.bebinim.data.model.Artist
import com.app.bebinim.data.model.Music
import com.app.bebinim.data.model.MusicCategory
import com.app.bebinim.data.websocket.WebSocketManager
import com.app.bebinim.ui.components.MusicItemAllMusicContent
import com.app.bebinim.ui.components.MusicItemKeyLookup
import com.app.bebinim.ui.components.MusicItemNewReleasesContent
import com.app.bebinim.ui.components.MusicItemNullType
import com.app.bebinim.ui.components.MusicItemTypeLookup
import com.app.bebinim.ui.components.MusicListViewContentTypeAt
import com.app.bebinim.ui.components.MusicListViewItemContent
import com.app.bebinim.ui.components.MusicListViewNullContentType
import com.app.bebinim.ui.components.loadAllArtists
import com.app.bebinim.ui.components.loadAllMusic
import com.app.bebinim.ui.components.loadCategoryMusic
import com.app.bebinim.ui.components.searchMusic
import com.app.bebinim.ui.theme.MediumGrayText
import com.app.bebinim.ui.theme.RedAccent
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.launch

data class RadioStation(
    @SerializedName("name")      val name: String,
    @SerializedName("subtitle")  val subtitle: String,
    @SerializedName("available") val available: Boolean,
    @SerializedName("streamUrl") val streamUrl: String
)

/** Plays a queue of tracks, one at a time, with android.media.MediaPlayer. */
internal class LobbyMusicPlayer {
    var queue by mutableStateOf(emptyList<Music>())
        private set
    var index by mutableIntStateOf(0)
        private set
    var isPlaying by mutableStateOf(false)
        private set
    private var mediaPlayer: MediaPlayer? = null

    val current: Music? get() = queue.getOrNull(index)
    val hasPrevious: Boolean get() = index > 0
    val hasNext: Boolean get() = index < queue.lastIndex

    /** Plays track, with the list it came from as the queue. */
    fun play(track: Music, list: List<Music>) {
        queue = if (track in list) list else listOf(track)
        index = queue.indexOf(track)
        start()
    }

    fun previous() {
        if (hasPrevious) { index--; start() }
    }

    fun next() {
        if (hasNext) { index++; start() }
    }

    fun togglePlayPause() {
        val player = mediaPlayer ?: return
        if (player.isPlaying) player.pause() else player.start()
        isPlaying = player.isPlaying
    }

    fun release() {
        mediaPlayer?.release()
        mediaPlayer = null
        isPlaying = false
    }

    private fun start() {
        release()
        mediaPlayer = MediaPlayer().apply {
            setDataSource(current!!.url)
            setOnPreparedListener {
                it.start()
                this@LobbyMusicPlayer.isPlaying = true
            }
            prepareAsync()
        }
    }
}

/** The music lobby: tabs for the chat, the music browser and the radio, and the player. */
@Composable
internal fun ColumnScope.MusicRoomContent(webSocketManager: WebSocketManager, currentUserId: String) {
    val player = remember { LobbyMusicPlayer() }
    DisposableEffect(player) { onDispose { player.release() } }
    var tab by remember { mutableIntStateOf(0) }
    var nowPlaying by remember { mutableStateOf(false) }
    TabRow(tab) {
        listOf("چت", "موزیک", "رادیو").forEachIndexed { i, title ->
            Tab(tab == i, { tab = i }, text = { Text(title) })
        }
    }
    when (tab) {
        0 -> LobbyChat(webSocketManager, currentUserId)
        1 -> Column(Modifier.weight(1f)) { MusicBrowser(player) }
        else -> RadioList(player, Modifier.weight(1f))
    }
    val current = player.current ?: return
    if (nowPlaying) {
        Dialog(onDismissRequest = { nowPlaying = false }) { NowPlaying(player, current) { nowPlaying = false } }
        return
    }
    Row(
        Modifier.fillMaxWidth().background(MusicCardBg, RoundedCornerShape(12.dp)).clickable { nowPlaying = true }.padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text("${current.title} - ${current.artist}", Modifier.weight(1f), color = Color.White, maxLines = 1)
        IconButton(onClick = player::previous, enabled = player.hasPrevious) { SpotifyMiniPlayerPreviousIcon(player.hasPrevious) }
        IconButton(onClick = player::togglePlayPause) { SpotifyMiniPlayerPlayPauseIcon(player.isPlaying) }
        IconButton(onClick = player::next, enabled = player.hasNext) { SpotifyMiniPlayerNextIcon(player.hasNext) }
    }
}

@Composable
private fun NowPlaying(player: LobbyMusicPlayer, current: Music, onClose: () -> Unit) {
    Column(Modifier.fillMaxWidth().background(MusicCardBg, RoundedCornerShape(20.dp)).padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
        Text(current.title, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Text(current.artist, color = MediumGrayText)
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = player::previous, enabled = player.hasPrevious) { NowPlayingPreviousIcon(player.hasPrevious) }
            IconButton(onClick = player::togglePlayPause) { NowPlayingPlayPauseIcon(player.isPlaying) }
            IconButton(onClick = player::next, enabled = player.hasNext) { NowPlayingNextIcon(player.hasNext) }
        }
        TextButton(onClick = onClose) { Text("بستن") }
    }
}

/** New releases, all music (which a search replaces), categories, and artists with their tracks. */
@Composable
private fun ColumnScope.MusicBrowser(player: LobbyMusicPlayer) {
    val scope = rememberCoroutineScope()
    val allMusic = remember { mutableStateOf(emptyList<Music>()) }
    var newReleases by remember { mutableStateOf(emptyList<Music>()) }
    var categories by remember { mutableStateOf(emptyList<MusicCategory>()) }
    val categoryMusic = remember { mutableStateOf(emptyList<Music>()) }
    val isLoading = remember { mutableStateOf(false) }
    val searchQuery = remember { mutableStateOf("") }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val allArtistsList = remember { mutableStateOf(emptyList<Artist>()) }
    var artistMusic by remember { mutableStateOf(emptyList<Music>()) }
    var selectedCategory by remember { mutableStateOf<MusicCategory?>(null) }
    var selectedArtist by remember { mutableStateOf<String?>(null) }
    var section by remember { mutableStateOf("new") }
    val api = RetrofitClient.archiveApiService
    LaunchedEffect(Unit) {
        launch { loadAllMusic(allMusic) }
        launch { runCatching { api.getAllMusic(limit = 20, sortBy = "newest").body()?.musics }.getOrNull()?.let { newReleases = it } }
        launch { runCatching { api.getMusicCategories().body()?.categories }.getOrNull()?.let { categories = it } }
        launch { loadAllArtists(mutableStateOf(false), allArtistsList) }
    }
    LaunchedEffect(selectedArtist) {
        val artist = selectedArtist ?: return@LaunchedEffect
        runCatching { api.getAllMusic(limit = 100, artist = artist).body()?.musics }.getOrNull()?.let { artistMusic = it }
    }
    val onMusicClick: (Music, List<Music>) -> Unit = player::play
    val onArtistClick: (String) -> Unit = {
        selectedArtist = it
        section = "artists"
    }

    OutlinedTextField(
        searchQuery.value, { searchQuery.value = it }, Modifier.fillMaxWidth(),
        placeholder = { Text("جستجوی موزیک") },
        singleLine = true,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = {
            section = "all"
            scope.launch { searchMusic(isLoading, searchQuery, allMusic, errorMessage) }
        })
    )
    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        items(listOf("new" to "جدیدترین‌ها", "all" to "همه", "categories" to "دسته‌ها", "artists" to "هنرمندان")) { (key, label) ->
            FilterChip(section == key, { section = key }, { Text(label) })
        }
    }
    if (isLoading.value) CircularProgressIndicator(Modifier.padding(8.dp))
    when (section) {
        "new" -> LazyColumn(Modifier.weight(1f)) {
            val items = newReleases
            items(items.size, MusicItemKeyLookup({ it.id }, items), MusicItemTypeLookup(MusicItemNullType, items)) {
                MusicItemNewReleasesContent(items, onMusicClick, newReleases, onArtistClick)(this, it)
            }
        }
        "all" -> {
            errorMessage.value?.let { Text(it, color = RedAccent, modifier = Modifier.padding(8.dp)) }
            LazyColumn(Modifier.weight(1f)) {
                val items = allMusic.value
                items(items.size, MusicItemKeyLookup({ it.id }, items), MusicItemTypeLookup(MusicItemNullType, items)) {
                    MusicItemAllMusicContent(items, onMusicClick, allMusic.value, onArtistClick)(this, it)
                }
            }
        }
        "categories" -> {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                items(categories) { category ->
                    FilterChip(selectedCategory == category, {
                        selectedCategory = category
                        scope.launch { loadCategoryMusic(category, isLoading, categoryMusic) }
                    }, { Text(category.name) })
                }
            }
            if (selectedCategory != null) MusicListView(categoryMusic.value, onMusicClick, onArtistClick)
        }
        else -> {
            val artist = selectedArtist
            if (artist == null) {
                LazyColumn(Modifier.weight(1f)) {
                    items(allArtistsList.value) {
                        Text(it.name, Modifier.fillMaxWidth().clickable { onArtistClick(it.name) }.padding(12.dp), color = Color.White)
                    }
                }
            } else {
                TextButton(onClick = { selectedArtist = null }) { Text("هنرمندان / $artist") }
                MusicListView(artistMusic, onMusicClick, onArtistClick)
            }
        }
    }
}

/** A track list whose tap plays the track with this list as the queue. */
@Composable
private fun ColumnScope.MusicListView(items: List<Music>, onMusicClick: (Music, List<Music>) -> Unit, onArtistClick: (String) -> Unit) {
    LazyColumn(Modifier.weight(1f)) {
        items(items.size, contentType = MusicListViewContentTypeAt(MusicListViewNullContentType, items)) {
            MusicListViewItemContent(items, { music -> onMusicClick(music, items) }, { music -> onArtistClick(music.artist) })(this, it)
        }
    }
}

@Composable
private fun RadioList(player: LobbyMusicPlayer, modifier: Modifier) {
    var stations by remember { mutableStateOf(emptyList<RadioStation>()) }
    LaunchedEffect(Unit) {
        runCatching { RetrofitClient.archiveApiService.getRadioStations().body()?.stations }.getOrNull()?.let { stations = it }
    }
    LazyColumn(modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        items(stations) { station ->
            Column(
                Modifier
                    .fillMaxWidth()
                    .background(MusicCardBg, RoundedCornerShape(12.dp))
                    .clickable(enabled = station.available) {
                        player.play(Music(station.name, station.name, station.subtitle, station.streamUrl, 0, ""), emptyList())
                    }
                    .padding(12.dp)
            ) { RadioStationLabel(station) }
        }
    }
}
