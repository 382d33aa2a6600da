/*
 * Maps a lazy-list index to the content type computed for the track at that position.
 */
package com.app.bebinim.ui.components

import com.app.bebinim.data.model.Music

internal class MusicItemTypeLookup(
    val contentType: (Music) -> Any?,
    val items: List<Music>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
