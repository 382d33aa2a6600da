/*
 * Content-type function that ignores its item and always returns null.
 */
package com.app.bebinim.ui.components

internal object MusicItemNullType : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
