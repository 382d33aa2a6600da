/*
 * Returns null for any item, so all items share one content type.
 */
package com.app.bebinim.ui.components

object MusicListViewNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
