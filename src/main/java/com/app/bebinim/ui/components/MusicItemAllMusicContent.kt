/*
 * Renders the lazy-list row at an index of items; clicking it reports that track together with the
 * full allMusic list.
 */
package com.app.bebinim.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.app.bebinim.data.model.Music

internal class MusicItemAllMusicContent(
    val items: List<Music>,
    val onMusicClick: (Music, List<Music>) -> Unit,
    val allMusic: List<Music>,
    val onArtistClick: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws, so the row count must come from items.
        val music = items[index]
        MusicTrackItem(
            music = music,
            onMusicClick = { onMusicClick(music, allMusic) },
            onArtistClick = onArtistClick
        )
    }
}
