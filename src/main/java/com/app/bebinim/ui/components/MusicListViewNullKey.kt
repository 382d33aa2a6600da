package com.app.bebinim.ui.components

/**
 * Returns null for every argument; one shared instance serves all callers.
 */
object MusicListViewNullKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
