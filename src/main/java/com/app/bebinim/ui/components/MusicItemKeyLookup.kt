/*
 * Maps a lazy-list index to the key produced for the track at that position.
 */
package com.app.bebinim.ui.components

import com.app.bebinim.data.model.Music

internal class MusicItemKeyLookup(
    val key: (Music) -> Any,
    val items: List<Music>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
