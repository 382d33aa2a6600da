package com.app.bebinim.ui.components

import com.app.bebinim.data.model.Season

/**
 * Returns null for every valid index. An out-of-range index throws.
 */
internal class ArchiveMoviesDialogItemType(
	private val items: List<Season>,
) : (Int) -> Any? {
	override fun invoke(index: Int): Any? {
		// No content type; the lookup only checks the index
		items[index]
		return null
	}
}
