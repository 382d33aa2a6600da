package com.app.bebinim.ui.components

import com.app.bebinim.data.model.Music

/**
 * Adapts a per-track content-type function to the index-based form that a lazy list expects.
 */
class MusicListViewContentTypeAt(
    private val contentType: (Music) -> Any?,
    private val items: List<Music>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
