package com.app.bebinim.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.app.bebinim.data.model.Music

class MusicListViewItemContent(
    private val items: List<Music>,
    private val onMusicClick: (Music) -> Unit,
    private val onArtistClick: (Music) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Index must be valid for the captured list. Both callbacks are bound to this track.
        items[index].let { music ->
            MusicTrackItem(
                music = music,
                onMusicClick = { onMusicClick(music) },
                onArtistClick = { onArtistClick(music) }
            )
        }
    }
}
