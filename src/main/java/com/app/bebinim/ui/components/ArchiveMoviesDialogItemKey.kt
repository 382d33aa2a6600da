/*
 * Adapts a two-argument key function over a season list into an index-only key lookup.
 */
package com.app.bebinim.ui.components

import com.app.bebinim.data.model.Season

internal class ArchiveMoviesDialogItemKey(
	private val key: (Int, Season) -> Any,
	private val items: List<Season>,
) : (Int) -> Any {
	override fun invoke(index: Int): Any {
		return key(index, items[index])
	}
}
