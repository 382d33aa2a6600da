/*
 * Turns a per-track key function into an index lookup over the captured list.
 */
package com.app.bebinim.ui.components

import com.app.bebinim.data.model.Music

class MusicListViewKeyAt(
    private val key: (Music) -> Any?,
    private val items: List<Music>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
