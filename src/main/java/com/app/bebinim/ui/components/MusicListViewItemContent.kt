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
        // Index must be valid for the captured list. The click lambda binds this track, while the
        // artist callback is handed over as is.
        items[index].let { music ->
            MusicTrackItem(
                music = music,
                onClick = { onMusicClick(music) },
                onArtistClick = onArtistClick
            )
        }
    }
}
